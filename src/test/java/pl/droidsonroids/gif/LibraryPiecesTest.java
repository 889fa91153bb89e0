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
    public void experimentMessageIsAProtobufLiteMessage() {
        MessageLite message = ReflectionHelpers.getStaticField(ExperimentMessage.class, "defaultInstance");
        assertTrue(message instanceof GeneratedMessageLite);
        assertSame(message, message.getDefaultInstanceForType());
        assertSame(message.getParserForType(), message.getParserForType());
        assertTrue(message.isInitialized());
        // Its message info is empty (as in the first commit), so only the schema-free API works.
        assertSame(message, message.newBuilderForType().getDefaultInstanceForType());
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
