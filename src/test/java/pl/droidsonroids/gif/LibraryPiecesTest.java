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

import e.KotlinVersion;
import protobuf.experiment.ExperimentMessage;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void versionComparesWithinRange() {
        // A higher minor wins over any patch, so 1.2.255 sorts below 1.3.0.
        assertTrue(new KotlinVersion(1, 2, 255).compareTo(new KotlinVersion(1, 3, 0)) < 0);
        assertTrue(KotlinVersion.CURRENT.compareTo(new KotlinVersion(1, 3, 71)) > 0);
        assertEquals(new KotlinVersion(0, 0, 0), new KotlinVersion(0, 0, 0));
        // The hash packs the parts one byte each, so 1.3.72 gives 65536 + 768 + 72 = 66376.
        assertEquals((1 << 16) + (3 << 8) + 72, KotlinVersion.CURRENT.hashCode());
        assertNotEquals(KotlinVersion.CURRENT, "1.3.72");
        // Each part must lie in 0..255; these cases cover major above the range, minor below it
        // and patch above it.
        for (int[] bad : new int[][]{{256, 0, 0}, {0, -1, 0}, {0, 0, 256}}) {
            try {
                new KotlinVersion(bad[0], bad[1], bad[2]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void experimentMessageRoundTripsItsId() throws Exception {
        // The default instance is read by reflection from its static field.
        MessageLite message = ReflectionHelpers.getStaticField(ExperimentMessage.class, "defaultInstance");
        assertTrue(message instanceof GeneratedMessageLite);
        // No field is set, so it encodes to zero bytes and must parse back to an equal message.
        assertEquals(0, message.toByteArray().length);
        assertEquals(message, message.getParserForType().parseFrom(message.toByteArray()));
        // Field 1, a length-delimited string: "exp-7".
        byte[] withId = {0x0a, 5, 'e', 'x', 'p', '-', '7'};
        MessageLite parsed = message.getParserForType().parseFrom(withId);
        // Parsing and re-encoding must reproduce the input bytes exactly.
        assertArrayEquals(withId, parsed.toByteArray());
        // Merging through a builder must give the same bytes as the parser.
        assertArrayEquals(withId, message.newBuilderForType().mergeFrom(withId).build().toByteArray());
        assertNotEquals(message, parsed);
    }

    @Test
    public void gifSavedStateAndViewAttributes() {
        GifSavedState state = new GifSavedState(View.BaseSavedState.EMPTY_STATE, new ColorDrawable(), new ColorDrawable());
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Reading must start from the beginning of the parcel that was just written.
        parcel.setDataPosition(0);
        GifSavedState restored = GifSavedState.CREATOR.createFromParcel(parcel);
        // Both drawable slots survive the parcel, but neither keeps a value.
        assertEquals(2, restored.states.length);
        assertNull(restored.states[0]);
        assertNull(restored.states[1]);

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Without attributes there is no source and freezing stays off.
        GifImageViewUtils.InitResult none = GifImageViewUtils.initImageView(view, null, 0, 0);
        assertEquals(0, none.sourceResId);
        assertFalse(none.freezesAnimation);
        AttributeSet frozen = Robolectric.buildAttributeSet().addAttribute(R.attr.freezesAnimation, "true").build();
        assertTrue(GifImageViewUtils.isFreezingAnimation(view, frozen, 0, 0));
        assertTrue(GifImageViewUtils.initImageView(view, frozen, 0, 0).freezesAnimation);
        // With the attribute absent, freezing defaults to false.
        assertFalse(GifImageViewUtils.isFreezingAnimation(view, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
