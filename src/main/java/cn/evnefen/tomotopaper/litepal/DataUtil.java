/*
 * Static LitePal helpers that insert, query, update and delete rows of the PicData, ZanList and
 * DownList tables. Deleting a download also removes its cached image file. No state is shared
 * between calls.
 */
package cn.evnefen.tomotopaper.litepal;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DataUtil {

	/**
	 * Saves a new row on every call without a lookup first, so inserting the same picId twice
	 * leaves two rows.
	 */
	public static void insertPicData(String picType,String picId,String picName,
			String picUrl,String iconUrl,int picZanNum,String picTime,
			String buyState,String picZone){
		PicData picData = new PicData();
		picData.setPicType(picType);
		picData.setPicId(picId);
		picData.setPicName(picName);
		picData.setPicTime(picTime);
		picData.setPicUrl(picUrl);
		picData.setIconUrl(iconUrl);
		picData.setPicZanNum(picZanNum);
		picData.setBuyState(buyState);
		picData.setPicZone(picZone);
		
		picData.save();
	}
	
	public static void insertZanData(String picId,int picZanNum){
		ZanList zanList = new ZanList();
		zanList.setPicId(picId);
		zanList.setPicZanNum(picZanNum);
		
		zanList.save();
	}
	
	public static void insertDownList(String picId,String picName){
		DownList downList = new DownList();
		downList.setPicId(picId);
		downList.setPicName(picName);
		
		downList.save();
	}
	
	/**
	 * columnName is joined into the condition text while value is bound as the ? argument, so
	 * columnName must be an exact PicData column name.
	 */
	public static List<PicData> getDataFromPicData(String columnName,String value){
		List<PicData> picDataList = DataSupport.where(columnName+" = ?", value)
									 .find(PicData.class);
		return picDataList;
	}
	
	public static void deleteDataFromPicData(String picId){
		DataSupport.deleteAll(PicData.class, "picId = ?", picId);
	}
	
	public static List<ZanList> getDataFromZanList(String picId){
		List<ZanList> zanList = DataSupport.where("picId = ?", picId)
									 .find(ZanList.class);
		return zanList;
	}
	
	public static List<DownList> getDataFromDownList(){
		List<DownList> downList = DataSupport.findAll(DownList.class);
		return downList;
	}
	
	/**
	 * The path is the external cache dir plus /download/<picId>.jpg. A missing file is skipped,
	 * and every DownList row for that picId is then deleted.
	 */
	public static void deleteDataFromDownList(Context context,String picId){
		File file = new File(context.getExternalCacheDir()+"/download/"+picId+".jpg");
		if(file.exists()){
			file.delete();
		}
		DataSupport.deleteAll(DownList.class, "picId = ?", picId);
	}
	
	public static List<DownList> getDataFromDownList(String picId){
		List<DownList> downdataList = DataSupport.where("picId = ?", picId)
									 .find(DownList.class);
		return downdataList;
	}
	
	public static List<PicData> getAllDataFromPicData(){
		List<PicData> list = DataSupport.findAll(PicData.class);
		return list;
	}
	
	/**
	 * The count arrives as a String and is written under picZanNum for every PicData row with that
	 * picId; the number of updated rows is discarded.
	 */
	public static void updatePicZanNum(String picZanNum,String picId){
		ContentValues values = new ContentValues();
		values.put("picZanNum", picZanNum);
		DataSupport.updateAll(PicData.class, values, "picId = ?", picId);
	}
	
}
