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

@RunWith(RobolectricTestRunner.class)
public class PaySmokeTest {

	@Test
	public void singleScreenDialogShowsForASum() {
		InputTestSupport.resetSingletons();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZenraliaPayValidationSingleActivity.class).putExtra("sum", "10");
		ZenraliaPayValidationSingleActivity activity = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, intent).setup().get();
		ImageView view = (ImageView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
