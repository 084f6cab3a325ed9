package com.zenralia.sdk.pay;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyveto.zenralia.input.InputTestSupport;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaySmokeTest {

	@Test
	public void singleScreenDialogShowsForASum() {
		InputTestSupport.resetSingletons();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZenraliaPayValidationSingleActivity.class).putExtra("sum", "10");
		ActivityController<ZenraliaPayValidationSingleActivity> controller = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, intent).setup();
		ImageView view = (ImageView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
		controller.pause();
	}
}
