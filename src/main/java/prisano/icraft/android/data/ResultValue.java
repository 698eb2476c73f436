/*
 * Plain holder for a server result: a code plus the same message in three languages, each null
 * until its setter runs. Nothing here checks or parses the values.
 */
package prisano.icraft.android.data;

/**
 * The "result" part of every server answer: a code and its message in English, Korean and
 * Chinese.
 */
public class ResultValue {
	private String code;
	private String msg;
	private String msgKr;
	private String msgZh;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgKr() {
		return msgKr;
	}

	public void setMsgKr(String msgKr) {
		this.msgKr = msgKr;
	}

	public String getMsgZh() {
		return msgZh;
	}

	public void setMsgZh(String msgZh) {
		this.msgZh = msgZh;
	}
}
