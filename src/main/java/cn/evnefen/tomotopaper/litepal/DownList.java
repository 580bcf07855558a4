/*
 * A LitePal table row recording a downloaded picture by id and name; DataSupport supplies its save
 * and query methods.
 */
package cn.evnefen.tomotopaper.litepal;

import org.litepal.crud.DataSupport;

/**
 * 下载记录表
 */
public class DownList extends DataSupport {

	private String picId;
	private String picName;

	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public String getPicName() {
		return picName;
	}
	public void setPicName(String picName) {
		this.picName = picName;
	}
}
