/*
 * Exercises the image card path end to end. It starts the service, and
 * ContentPickActivityTest.pick opens the picker that starts ImageCropActivity. The test then
 * answers the crop activity's two requests in turn, acting as the gallery and then as the system
 * crop screen. The cropped file's path goes back to the picker, which adds a card to the running
 * service's list and to the nositem table. A second test checks that a uri no provider answers
 * yields a null path.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.xf.negativeonescreen.pro.Host;
import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;
import com.example.xf.negativeonescreen.pro.item.ImageCardHolder;
import com.example.xf.negativeonescreen.pro.model.ItemData;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.storage.NoItemStore;
import com.example.xf.negativeonescreen.pro.util.ImageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image (ImageCropActivity): the gallery's pick is cropped into a new file under the app's folder
 * and becomes a type 6 card on the running panel.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {
    /**
     * Set only by the test that starts the service.
     */
    private ServiceController<NosService> controller;

    @After
    public void tearDown() {
        // Only a running service is destroyed, so the test that never starts one skips this.
        if (NosService.instance != null) controller.destroy();
    }

    @Test
    public void pickedAndCroppedImageBecomesAnImageCard() throws Exception {
        controller = Host.startService();
        ContentPickActivity pick = ContentPickActivityTest.pick(9);
        ShadowActivity.IntentForResult started = shadowOf(pick).getNextStartedActivityForResult();
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class, started.intent).setup().get();

        // The gallery answers with the picked image's content uri.
        ShadowActivity.IntentForResult gallery = shadowOf(crop).getNextStartedActivityForResult();
        // The first request is the gallery pick; the crop request only follows its OK result.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(crop).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The crop screen writes its result where "output" points and answers OK.
        ShadowActivity.IntentForResult cropper = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(picked, cropper.intent.getData());
        // The crop request carries an "output" file uri; the test writes the cropped bytes there
        // itself, as the crop screen would.
        File out = new File(((Uri) cropper.intent.getParcelableExtra("output")).getPath());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(crop).receiveResult(cropper.intent, Activity.RESULT_OK, new Intent());
        String path = shadowOf(crop).getResultIntent().getStringExtra("image");
        // The result path is the output file itself, which must lie under ROOT_PATH.
        assertEquals(out.getAbsolutePath(), path);
        assertTrue(path.startsWith(PathConstants.ROOT_PATH));

        // Hands the crop result back to the picker that started it.
        ContentPickActivityTest.answer(pick, started, crop);
        // Runs posted work so the adapter and the store have taken the new card.
        Host.idle();
        // The adapter's private items list is read by reflection; the new card is expected first.
        List<ItemData> cards = ReflectionHelpers.getField(NosService.instance.recyclerView.getAdapter(), "items");
        assertEquals(path, cards.get(0).getData());
        assertTrue(ShortcutPickerActivityTest.layout(NosService.instance.recyclerView)
                .findViewHolderForAdapterPosition(0) instanceof ImageCardHolder);
        assertEquals(App.instance.getString(R.string.add_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(path, stored().get(0).getData());
    }

    @Test
    public void pathOfAUriThatNoProviderAnswersIsNull() {
        // No provider is registered for this authority, so no path can be resolved.
        assertNull(ImageUtils.getPathFromUri(App.instance, Uri.parse("content://nobody/images/7")));
    }

    /** The cards as table nositem holds them, first first. */
    static List<ItemData> stored() {
        List<List<ItemData>> out = new ArrayList<>();
        // Loading is asynchronous; the callback adds each loaded list.
        new NoItemStore((status, error, items) -> out.add(items)).loadAll();
        Host.await(() -> !out.isEmpty());
        // Returns the first list delivered; if none arrives before the wait gives up, get throws.
        return out.get(0);
    }
}
