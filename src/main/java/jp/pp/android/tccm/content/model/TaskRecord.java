/*
 * Plain data record on BaseModel that adds a key, a kind, a count, a second URL, condition text
 * and a name, with no logic.
 */
package jp.pp.android.tccm.content.model;

import java.io.Serializable;

public final class TaskRecord extends BaseModel implements Serializable {

	public String key;

	public int kind;

	public int count;

	/**
	 * 遷移先URL.
	 */
	public String url2;

	/**
	 * 設定した指定条件文.
	 */
	public String detail;
	
	/**
	 * 名前.
	 */
	public String name;
}
