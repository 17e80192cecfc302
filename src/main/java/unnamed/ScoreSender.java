/*
 * Keeps two scores as strings in RmsStrings: the raw play score, and a scaled upload score capped
 * at 5000. updateScore stores both and rebuilds the message text. run, on a separate thread, hands
 * the digit-encoded upload score to cvobj.a, resets both scores on success and switches the
 * ScreenController forms. All score state is static, so every instance shares it.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

/**
 * 积分的本地存储与短信上传流程。
 */
public final class ScoreSender implements Runnable {

	/** 存储键 */
	private static final String KEY_PLAY_SCORE = "PlayScore";
	private static final String KEY_UP_SCORE = "UpScore";

	/** 短信字段名（创建后未使用） */
	static {
		new String("Message-Address");
		new String("SMS_Port");
		new String("Message-Text-Body");
		new String("Binary-Message-Body-File");
	}

	public static String gamecode = "";
	public static String channel = "";
	/*** SMSFeeAPI对象 */
	public static SmsFeeApi cvobj = null;
	/** 积分缩放比例（乘数/除数） */
	private static int win = 1;
	private static int lose = 1;

	public static int score = 0;

	public static int upScore = 0;

	public static boolean sent = false;

	private volatile Thread sendThread;

	public ScoreSender(SmsFeeApi cvobj) {
		ScoreSender.cvobj = cvobj;
	}

	/*** 按配置将游戏积分缩放为发送点数 */
	private static int scale(int playPoints) {
		// Multiplies before dividing, so win 3 and lose 2 turn 101 into 151; lose must not be 0,
		// because integer division by zero throws.
		return playPoints * win / lose;
	}

	/** 清空所有积分并写入重置值 */
	private static void resetScore() {
		upScore = 0;
		score = 0;
		setUpSmsText();
		savePlayScore();
		saveUpScore();
	}

	/**
	 * A missing entry is written as 0; a stored value that is not a number makes parseInt throw
	 * NumberFormatException.
	 */
	public static int loadPlayScore() {
		String stored = RmsStrings.readString(KEY_PLAY_SCORE);
		if (stored == null) {
			score = 0;
			savePlayScore();
		} else {
			score = Integer.parseInt(stored);
		}
		return score;
	}

	/**
	 * Each digit character becomes one letter from the switch; any other character, such as a
	 * leading '-', adds nothing.
	 */
	private static String encodeScore(String upscore) {
		// 将每位数字替换为对应字母
		StringBuffer upscorenew = new StringBuffer("");
		for (int i = 0; i < upscore.length(); i++) {
			switch (upscore.charAt(i)) {
			case '0':
				upscorenew.append("g");
				break;
			case '1':
				upscorenew.append("a");
				break;
			case '2':
				upscorenew.append("m");
				break;
			case '3':
				upscorenew.append("e");
				break;
			case '4':
				upscorenew.append("p");
				break;
			case '5':
				upscorenew.append("o");
				break;
			case '6':
				upscorenew.append("i");
				break;
			case '7':
				upscorenew.append("n");
				break;
			case '8':
				upscorenew.append("s");
				break;
			case '9':
				upscorenew.append("g");
				break;
			}
		}
		return upscorenew.toString();
	}

	public static int loadUpScore() {
		String stored = RmsStrings.readString(KEY_UP_SCORE);
		if (stored == null) {
			upScore = 0;
			saveUpScore();
		} else {
			upScore = Integer.parseInt(stored);
		}
		return upScore;
	}

	private static void savePlayScore() {
		RmsStrings.writeString(String.valueOf(score), KEY_PLAY_SCORE);
	}

	private static void saveUpScore() {
		RmsStrings.writeString(String.valueOf(upScore), KEY_UP_SCORE);
	}

	/*** 记录本局胜负结果，自行完成缩放与封顶 */
	public static void updateScore(int newScore) {
		score = newScore;
		savePlayScore();

		upScore = scale(newScore);
		// Only the top is capped: 6000 at scale 1/1 is stored as 5000, while a negative score is
		// stored as it is.
		if (upScore > 5000) {
			upScore = 5000;
		}
		saveUpScore();
		setUpSmsText();
	}

	/*** 设置缩放比例 */
	public static void setScale(int win, int lose) {
		ScoreSender.win = win;
		ScoreSender.lose = lose;
	}

	/** 拼装短信内容（结果未使用） */
	private static void setUpSmsText() {
		new StringBuffer().append("544,").append(channel).append(",1,")
				.append(gamecode).append("UPS")
				.append(encodeScore(String.valueOf(upScore))).toString();
	}

	private synchronized void clearThread() {
		if (sendThread != null) {
			sendThread = null;
		}
	}

	public final void run() {
		// Scores are reset only after cvobj.a returns without throwing. On failure the upload
		// score stays stored and the failed form is shown.
		sent = false;
		try {
			// Runs on the send thread, so the form switches below happen off the caller's thread.
			cvobj.a("0000", "UPS", encodeScore(String.valueOf(upScore)), 0);
			sent = true;
			resetScore();
			ScreenController.showSentForm();
			ScreenController.refreshResult();
		} catch (Exception e) {
			e.printStackTrace();
			sent = false;
			ScreenController.showFailedForm();
		} finally {
			clearThread();
		}
	}

	/*** 启动短信发送流程 */
	public final boolean startSend() {
		// Returns at once without waiting for run, so the result is whatever sent held at that
		// moment; the outcome is shown through the forms.
		sendThread = new Thread(this);
		sendThread.start();
		return sent;
	}
}
