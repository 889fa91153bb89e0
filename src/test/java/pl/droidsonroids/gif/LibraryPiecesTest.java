package pl.droidsonroids.gif;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import e.a_2;
import protobuf.experiment.ExperimentMessage;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void versionComparesWithinRange() {
        assertTrue(new a_2(1, 2, 255).compareTo(new a_2(1, 3, 0)) < 0);
        assertTrue(a_2.f.compareTo(new a_2(1, 3, 71)) > 0);
        assertEquals(new a_2(0, 0, 0), new a_2(0, 0, 0));
        assertEquals((1 << 16) + (3 << 8) + 72, a_2.f.hashCode());
        assertNotEquals(a_2.f, "1.3.72");
        for (int[] bad : new int[][]{{256, 0, 0}, {0, -1, 0}, {0, 0, 256}}) {
            try {
                new a_2(bad[0], bad[1], bad[2]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void experimentMessageRoundTripsItsId() throws Exception {
        MessageLite message = ReflectionHelpers.getStaticField(ExperimentMessage.class, "defaultInstance");
        assertTrue(message instanceof GeneratedMessageLite);
        assertEquals(0, message.toByteArray().length);
        assertEquals(message, message.getParserForType().parseFrom(message.toByteArray()));
        // Field 1, a length-delimited string: "exp-7".
        byte[] withId = {0x0a, 5, 'e', 'x', 'p', '-', '7'};
        MessageLite parsed = message.getParserForType().parseFrom(withId);
        assertArrayEquals(withId, parsed.toByteArray());
        assertArrayEquals(withId, message.newBuilderForType().mergeFrom(withId).build().toByteArray());
        assertNotEquals(message, parsed);
    }

    @Test
    public void gifSavedStateAndViewAttributes() {
        e_2 state = new e_2(View.BaseSavedState.EMPTY_STATE, new ColorDrawable(), new ColorDrawable());
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        e_2 restored = e_2.CREATOR.createFromParcel(parcel);
        assertEquals(2, restored.b.length);
        assertNull(restored.b[0]);
        assertNull(restored.b[1]);

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        f.a_2 none = f.c(view, null, 0, 0);
        assertEquals(0, none.a);
        assertFalse(none.c);
        AttributeSet frozen = Robolectric.buildAttributeSet().addAttribute(R.attr.freezesAnimation, "true").build();
        assertTrue(f.d(view, frozen, 0, 0));
        assertTrue(f.c(view, frozen, 0, 0).c);
        assertFalse(f.d(view, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
