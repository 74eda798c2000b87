/*
 * Turns a phone shake into a lottery request. The accelerometer listener is registered in onResume
 * and removed in onPause, so shakes count only while the screen is in front. When any axis passes
 * SHAKE_LIMIT and no request is running, the requesting flag is set, the phone vibrates and
 * LotteryTask asks the server. The task's result clears the flag and writes the answer, a network
 * message or a looked-up error text into the result view.
 */
package net.teldemex.tg.function.game.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import com.www91woju.www.R;

import net.teldemex.tg.BaseActivity;
import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;

/**
 * Shake for a red packet: a shake (the accelerometer past SHAKE_LIMIT on any axis) asks the
 * server's lottery and shows its answer. One request at a time.
 */
public class ShakeRedActivity extends BaseActivity implements SensorEventListener {
	/**
	 * Each axis's absolute reading is compared against this limit in m/s²; gravity alone, about
	 * 9.8 on one axis when still, stays below it.
	 */
	private static final float SHAKE_LIMIT = 15f;
	private SensorManager sensorManager;
	private TextView resultText;
	private boolean requesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.shake_red_layout);
		setTitleText(R.string.shake_title);
		resultText = (TextView) findViewById(R.id.shake_result);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer, no listener is registered and no draw is ever
		// triggered.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are ignored while a draw is pending, so one shake, which spans many samples,
		// sends a single request.
		if (requesting || event.values.length < 3) {
			return;
		}
		if (Math.abs(event.values[0]) > SHAKE_LIMIT || Math.abs(event.values[1]) > SHAKE_LIMIT
				|| Math.abs(event.values[2]) > SHAKE_LIMIT) {
			// The flag is set on the main thread before the task starts and cleared only in
			// onPostExecute, which keeps requests to one at a time.
			requesting = true;
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(200);
			}
			new LotteryTask().execute();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	class LotteryTask extends AsyncTask<Void, Void, OnlyResultDataSource> {

		@Override
		protected void onPreExecute() {
			resultText.setText(R.string.shake_wait);
		}

		@Override
		protected OnlyResultDataSource doInBackground(Void... params) {
			return DataRepository.getInstance(ShakeRedActivity.this).drawLottery(null);
		}

		@Override
		protected void onPostExecute(OnlyResultDataSource result) {
			// Cleared before the result is shown, so the next shake can draw again whatever the
			// outcome.
			requesting = false;
			if (result.code.equals("ok")) {
				resultText.setText(result.result);
			} else if (result.code.equals("server.netover")) {
				resultText.setText(R.string.error_netover);
			} else {
				resultText.setText(new ErrorMessages().lookup(result.errcode));
			}
		}
	}
}
