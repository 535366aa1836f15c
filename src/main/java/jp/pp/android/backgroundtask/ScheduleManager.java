package jp.pp.android.backgroundtask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.pp.android.tccm.task.BaseTask;
import jp.pp.android.tccm.logging.Log;

public final class ScheduleManager {

	/**
	 * taskKey のプレフィックス．XXXX_taskName の形式で key を作る．
	 */
	private final String prefix = "first_";

	/**
	 * 単一インスタンス
	 */
	private static ScheduleManager instance;

	/**
	 * ロックオブジェクト
	 */
	private static Object lock = new Object();

	/**
	 * Context
	 */
	private Context context;

	/**
	 * スレッドプール
	 */
	private ExecutorService executor;

	/**
	 * 実行タイミング待ちタスクリスト
	 */
	private LinkedList<JobEntry> jobList;

	/**
	 * 単一インスタンスを生成して返す
	 *
	 * @param context
	 *            Context
	 * @return 単一インスタンス
	 */
	public static ScheduleManager getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new ScheduleManager(context);
			} else {
				instance.context = context;
			}
			return instance;
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            Context
	 */
	private ScheduleManager(Context context) {
		this.context = context;
		// init thread pool
		executor = Executors.newFixedThreadPool(3);
		// restore pending task schedule
		final String path = this.context.getFilesDir().getPath() + jobsFilePath;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			ObjectInputStream ois = new ObjectInputStream(fis);
			@SuppressWarnings("unchecked")
			LinkedList<JobEntry> _scheduleInfoList = (LinkedList<JobEntry>) ois
					.readObject();
			jobList = _scheduleInfoList;
			Log.d("ScheduleManager#restoreJobs scheduleInfoList:" + jobList);
			ois.close();
			fis.close();
		} catch (IOException e) {
			// no previous task info, or read fail
		} catch (ClassNotFoundException e) {
			// no previous task info, or read fail
		} catch (ClassCastException e) {
			// no previous task info, or read fail
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		if (jobList == null) {
			jobList = new LinkedList<JobEntry>();
		}
		// alarm manager 再設定
		if (jobList.size() > 0) {
			resetAlarm(jobList.get(0).runAt);
		}
	}

	/**
	 * ジョブを挿入(昇順)．すでにジョブが存在する場合は，既存の要素は維持される
	 *
	 * @param entry
	 *            挿入されるジョブ
	 * @return 挿入された index
	 */
	private int insertSorted(JobEntry entry) {
		int index = Collections.binarySearch(jobList, entry, comparator);
		if (index < 0) {
			index = -1 - index;
		}
		jobList.add(index, entry);
		return index;
	}

	/**
	 * ジョブリストの比較クラス．Runat の昇順
	 */
	private final TaskTimeComparator comparator = new TaskTimeComparator();

	public static final class TaskTimeComparator implements Comparator {
		@Override
		public final int compare(Object object1, Object object2) {
			JobEntry entry1 = (JobEntry) object1;
			JobEntry entry2 = (JobEntry) object2;
			long runAt1 = entry1.runAt;
			long runAt2 = entry2.runAt;
			return (runAt1 == runAt2) ? 0 : ((runAt1 > runAt2) ? 1 : -1);
		}
	}

	/**
	 * ジョブリストの保存先．データ消去されないよう，データディレクトリ(files)以下を使用．パスは getFilesDir()
	 * で取得できるディレクトリからの相対パス．
	 */
	private final String jobsFilePath = "/ppsdk/jobs.obj";

	/**
	 * ジョブリストの永続化
	 */
	private void saveJobs() {
		final String path = context.getFilesDir().getPath() + jobsFilePath;
		new File(path).getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(jobList);
			oos.close();
			fos.close();
		} catch (IOException ex) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * AlarmService を再設定
	 *
	 * @param time
	 *            起動時間
	 */
	private void resetAlarm(long time) {
		// AlarmService を再設定
		Log.d("ScheduleManager#resetAlarmManagerIntent time:"
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(
						time)));
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent receiverIntent = new Intent(context, PPReceiver.class);
		receiverIntent
				.setAction("jp.pp.android.schedulemanager.update.time");
		receiverIntent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				-334, receiverIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	/**
	 * ジョブをリストに追加．JobManager のロックオブジェクトでロック済みのブロック内で使用すること
	 *
	 * @param taskKey
	 *            タスク（ジョブ）のキー
	 * @param scheduleTask
	 *            タスク（ジョブ）のオブジェクト
	 * @param delay
	 *            初回実行までの時間(msec 単位) 0 は即時実行
	 * @param interval
	 *            実行サイクル間隔(msec 単位) 0 は単発実行
	 */
	private void addJob(final String taskKey, final BaseTask scheduleTask,
			final long delay, final long interval) {
		// 次回の起動時刻設定
		long runAt = System.currentTimeMillis() + delay;
		// create new task info
		JobEntry entry = new JobEntry();
		entry.key = taskKey;
		entry.task = scheduleTask;
		entry.runAt = runAt;
		entry.interval = interval;
		jobList.remove(entry); // 既存の taskKey が一致する task を削除
		final int index = insertSorted(entry);
		if (index == 0) {
			// 実行待ちジョブの先頭に挿入された場合，AlarmManager を再セット
			resetAlarm(entry.runAt);
		}
		saveJobs();
	}

	/**
	 * 実行すべきタスクとその実行時間などのデータを格納するためのクラス
	 */
	private static final class JobEntry implements Serializable {

		/**
		 * taskKey の同値性は，taskKey が同じものを同値とする．ただし，Queue に Date の昇順に格納するため，
		 * runAt の数値は比較時には無視される． これにより，taskKey が同じかどうかだけで同件タスクを判断できる．
		 */
		String key; // taskKey/appName
		BaseTask task; // タスクオブジェクト
		long runAt; // millisec 単位で時間を指定
		long interval; // 繰り返しタスクの場合の実行間隔

		// List コレクションフレームワークで使用
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof JobEntry)) {
				return false;
			}
			JobEntry entry = (JobEntry) obj;
			if (key == null || entry.key == null) {
				return false;
			}
			return key.equals(entry.key);
		}

		// List コレクションフレームワークで使用
		@Override
		public int hashCode() {
			return key.hashCode();
		}

		// List コレクションフレームワークで使用
		@Override
		public String toString() {
			return "taskKey:" + key + " scheduleTask:" + task;
		}

	}

	/**
	 * 指定の Date までに実行すべきタスクをリストから取り出して返す
	 *
	 * @param pointDate
	 *            更新実行日
	 * @return 実行するタスク
	 */
	public final List<BaseTask> getDueTasks(Date pointDate) {
		Log.d("JobManager#updateDate "
				+ new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(pointDate));
		synchronized (lock) {
			List<BaseTask> tasks = new ArrayList<BaseTask>();
			ArrayList<JobEntry> entries = new ArrayList<JobEntry>();
			final long curTime = pointDate.getTime();
			// poll all tasks due and add entries to queue
			for (;;) {
				if (jobList.size() <= 0) {
					// no jobs
					break;
				}
				JobEntry entry = jobList.getFirst();
				if (entry == null || entry.runAt > curTime) {
					// not due, exit
					break;
				}
				Log.d("TASK INFO:" + entry.key + "/" + entry.runAt + "/"
						+ entry.task + "/" + entry.interval);
				jobList.remove(0);
				entries.add(entry);
			}
			for (int index = 0; index < entries.size(); index++) {
				JobEntry entry = entries.get(index);
				final BaseTask scheduleTask = entry.task;
				tasks.add(scheduleTask);
				// reset run at for repeated job
				entry.runAt = entry.interval + curTime;
			}
			// queue remaining due jobs
			JobEntry firstEntry = null;
			for (Iterator<JobEntry> iterator = entries.iterator(); iterator
					.hasNext();) {
				JobEntry entry = iterator.next();
				if (0L == entry.interval) {
					// non repeating, do not re-queue
					continue;
				}
				// insert sorted, get index for first entry if reinserted
				int index = insertSorted(entry);
				if (index == 0) {
					firstEntry = entry;
				}
			}
			// find alarm entry
			if (firstEntry == null && jobList.size() > 0) {
				firstEntry = jobList.getFirst();
			}
			// re-schedule alarm
			if (firstEntry != null) {
				resetAlarm(firstEntry.runAt);
			}
			saveJobs();
			return tasks;
		}
	}

	/**
	 * ジョブをキャンセル(削除)．
	 *
	 * @param jobName
	 *            ジョブのキー
	 */
	public final void cancelJob(final String jobName) {
		// check params, context
		if (context == null || jobName == null) {
			return;
		}
		synchronized (lock) {
			// create dummy info
			JobEntry entry = new JobEntry();
			entry.key = jobName;
			// キーが一致する最初のタスクを削除
			jobList.remove(entry);
			saveJobs();
		}
	}

	/**
	 * servicetask を遅延なしの単発ジョブとして登録．
	 *
	 * @param scheduleTask
	 *            登録するタスク
	 */
	public final void scheduleOnce(final BaseTask scheduleTask) {
		if (context == null || scheduleTask == null
				|| !(scheduleTask instanceof Serializable)) {
			return;
		}

		synchronized (lock) {
			addJob(prefix + scheduleTask.getName(), scheduleTask, 0L, 0L);
		}
	}

	/**
	 * servicetask を繰り返し実行．すでに登録済みの場合は上書きされる．
	 *
	 * @param scheduleTask
	 *            登録するタスク
	 * @param delay
	 *            初回実行までの時間(msec 単位)
	 * @param interval
	 *            実行サイクル間隔(msec 単位)
	 */
	public final void scheduleRepeating(final BaseTask scheduleTask, long delay,
			long interval) {
		// null チェック
		if (context == null || scheduleTask == null
				|| !(scheduleTask instanceof Serializable)) {
			return;
		}

		synchronized (lock) {
			addJob(scheduleTask.getName(), scheduleTask, delay, interval);
		}
	}

}
