/*
 * Parses one game record from a JSON string into public fields and turns a subset back into a
 * JSONObject. The two use different key sets, so toJson output cannot be fed back into the
 * constructor.
 */
package com.tormeren.app.manager;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEntity
{
	public int gameId;      //游戏id
	public String title;    //游戏名
	public String bigPicUrl; //大图url
	public int star;        //几星
	public int downloadTime;//下载次数
	public String description;//描述
	public int rank;        //第几个
	public String localPath; //本地地址
	public String iconUrl;   //图标
	public String apkSize;       //包的大小
	public boolean installed;    //是否已经安装
	public boolean recommended;  //是否推荐（主菜单）
	public int picVersion;       //图片版本，0为无图

	//是否（1/0）可以搜到
	public int googleOk;
	public int versionOk;

	public GameEntity(String inData) throws JSONException
	{
		// recommended, picVersion, googleOk and versionOk are never read from the JSON, so after
		// construction they stay false or 0.
		gameId = 0;	
		title = "";	
		bigPicUrl = "";	
		star = 0;
		downloadTime = 0;
		description = "";
		rank = 0;
		localPath = "";
		iconUrl = "";
		apkSize = "";
		installed = false;
		googleOk = 0;
		versionOk = 0;
		
		JSONObject json = new JSONObject(inData);
		
		// A missing or mistyped key among id, title, star, dtiem, apk_other_size or bigpic throws
		// JSONException, so the caller never gets a half-built object.
		gameId = json.getInt("id");
		title = json.getString("title");	
		star = json.getInt("star");
		downloadTime = json.getInt("dtiem");
		apkSize = json.getString("apk_other_size");
		// A size value of "12.5" is stored as "12.5M".
		apkSize = apkSize +"M";
		bigPicUrl = json.getString("bigpic");
		localPath = AppConfig.basePath + FileUtils.getFileName(bigPicUrl);
	}
	
	/**
	 * Returns null if any put fails; the icon, description, rank, picture URL and install fields
	 * are not written.
	 */
	public JSONObject toJson()
	{

		JSONObject obj = null;
		try
		{
			obj = new JSONObject();
			obj.put("id", gameId).put("title", title).put("star", star)
			.put("dtiem", downloadTime).put("apksize", apkSize)
			.put("localpath", localPath).put("isgoogleok", googleOk).put("isversionok", versionOk);
		} catch (JSONException e) {
			obj = null;
			Log.e("EntityGame4Cate", "parseToJson");
		}
		
		return obj;
	}
	
    
}
