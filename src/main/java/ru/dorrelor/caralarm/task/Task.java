/*
 * Runs a full data refresh for the active car in the background through AsyncTask. Status, events,
 * route points and telemetry are each loaded through DBWork, and then route coordinates are
 * geocoded. Each stage reports a message via publishProgress, which onProgressUpdate stores and
 * forwards to an optional IProgressTracker. While the task runs, ActivityBundlesManager marks a
 * full update in progress and disables location updates; onPostExecute and onCancelled both
 * restore them. The result is true only when the device is online and no stage failed.
 */
package ru.dorrelor.caralarm.task;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import ru.dorrelor.caralarm.R;
import ru.dorrelor.caralarm.base.DBWork;
import ru.dorrelor.caralarm.utils.ActivityBundlesManager;

public final class Task extends AsyncTask<Void, String, Boolean> {

	private DBWork DBW;

	protected final Resources mResources;

	protected final Context mContext;

	private IProgressTracker mProgressTracker;

	/**
	 * Stays null until onPostExecute; setProgressTracker uses a non-null value to tell that the
	 * task has finished.
	 */
	private Boolean mResult;
	private String mProgressMessage;

	public Task(Resources resources, Context context) {
		mResources = resources;
		mContext = context;

		mProgressMessage = resources.getString(R.string.task_starting);
	}

	/**
	 * A tracker attached late, after progress was posted or after the task finished, immediately
	 * gets the last message and, if finished, onComplete.
	 */
	public void setProgressTracker(IProgressTracker progressTracker) {
		mProgressTracker = progressTracker;

		if (mProgressTracker != null) {
			mProgressTracker.onProgress(mProgressMessage);
			if (mResult != null)
				mProgressTracker.onComplete();
		}
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute after cancellation, so the tracker never gets onComplete
		// and mResult stays null.
		mProgressTracker = null;
		ActivityBundlesManager.getInstance().setProcessFullUpdate(false);
		ActivityBundlesManager.getInstance().setLocationUpdateStatus(true);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		mProgressMessage = values[0];
		if (mProgressTracker != null)
			mProgressTracker.onProgress(mProgressMessage);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mResult = result;
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
		mProgressTracker = null;
		ActivityBundlesManager.getInstance().setProcessFullUpdate(false);
		ActivityBundlesManager.getInstance().setLocationUpdateStatus(true);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Set before any work and cleared again in onPostExecute or onCancelled.
		ActivityBundlesManager.getInstance().setProcessFullUpdate(true);
		ActivityBundlesManager.getInstance().setLocationUpdateStatus(false);

		DBW = new DBWork(mContext);

		int ErrorPoint = 0;
		String[] AllCar = DBW.GetActiveOwner();

		if (ActivityBundlesManager.getInstance().isOnline()) {
			int il = 1;
			// The loop runs exactly once, for the active owner only; AllCar[0] must parse as an
			// integer.
			for (int i = 0; i < il; i++) {
				final String CarName = AllCar[1];
				final String KeyApi = AllCar[2];
				final int IdCar = Integer.valueOf(AllCar[0]);
				// startdate feeds both event and telemetry loading, and startdateroute feeds route
				// points; both are read before the cancel check.
				String startdate = DBW.GetMaxDateEvent(IdCar);
				String startdateroute = DBW.GetMaxDateRoute(IdCar);

				// Cancellation is checked only here, before any stage starts.
				if (isCancelled())
					return false;

				// Each stage has its own catch, so a failed stage counts one error and the next
				// stage still runs. The outer catch handles an exception outside those catches,
				// such as an interrupted first sleep, and ends the task with false.
				try {

					publishProgress("Загрузка информации - " + CarName + ".");
					Thread.sleep(500);

					// Статус
					try {
						publishProgress(CarName + ". Загрузка статуса.");
						DBW.SetStatus(KeyApi, IdCar);
						publishProgress(CarName + ". Загрузка статуса выполнена.");
						Thread.sleep(500);
					} catch (Exception e) {
						publishProgress(CarName + ". Ошибка статуса событий.");
						ErrorPoint++;
					}

					// Информация по событиям
					try {
						publishProgress(CarName + ". Загрузка событий.");
						DBW.SetAllEvent(startdate, CarName, KeyApi, IdCar);
						publishProgress(CarName + ". Загрузка событий выполнена.");
						Thread.sleep(500);
					} catch (Exception e) {
						publishProgress(CarName + ". Ошибка загрузки событий.");
						ErrorPoint++;
					}

					// Информация по маршруту
					try {
						publishProgress(CarName + ". Загрузка маршрутных точек.");
						DBW.SetAllPoints(startdateroute, CarName, KeyApi, IdCar);
						publishProgress(CarName
								+ ". Загрузка маршрутных точек выполнена.");
						Thread.sleep(500);
					} catch (Exception e) {
						publishProgress(CarName
								+ ". Ошибка загрузки маршрутных точек.");
						ErrorPoint++;
					}

					// Показания телеметрии
					try {
						publishProgress(CarName
								+ ". Загрузка данных телеметрии.");
						DBW.SetAllTelemetrya(startdate, CarName, KeyApi, IdCar);
						publishProgress(CarName
								+ ". Загрузка данных телеметрии выполнена.");
						Thread.sleep(500);
					} catch (Exception e) {
						publishProgress(CarName
								+ ". Ошибка загрузки данных телеметрии.");
						ErrorPoint++;
					}

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			// Geocoding runs even if earlier stages failed.
			try {

				publishProgress(("Производим геокодирование координат."));
				DBW.UpdateMarshrutNMEA();
				publishProgress(("Геокодирование координат выполнено успешно."));
				Thread.sleep(500);
			} catch (Exception e) {
				publishProgress("Ошибка геокодирования координат..");
				ErrorPoint++;
			}

		} else {
			// The offline message stays visible for five seconds before the task returns false.
			publishProgress("Отсутствует подключение к интернету!");
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
		// Any counted failure makes the result false, even when later stages completed.
		if (ErrorPoint > 0) {
			return false;
		} else {
			return true;
		}
	}
}
