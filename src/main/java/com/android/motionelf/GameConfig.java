package com.android.motionelf;

import org.json.JSONException;
import org.json.JSONObject;

public class GameConfig {
    public String title="";
    public String packName="";
    public String adrPic="";
    public String rePic="";
    public String iccfg="";
    public String iccfgM3="";
    public String iccfgX9="";
    public String cfgDate="";
    public int version=1;
    public String notes="";
    public String author="";
    public boolean enabled=false;
    public int priority=-1;

    /**
     * Throws JSONException if the text is not JSON or lacks title or packname. Version, notes,
     * author, enabled and priority are never read from the JSON and keep their defaults.
     */
    public GameConfig(String gameConfig) throws JSONException {
        JSONObject config = new JSONObject(gameConfig);
        title = config.getString("title");
        packName = config.getString("packname");
        //以下字段可缺省，缺省时为空串
        try { adrPic = config.getString("adrpic");
        }catch (Exception e){adrPic="";}
        try { rePic = config.getString("repic");
        }catch (Exception e){rePic="";}
        try { iccfg = config.getString("iccfg");
        }catch (Exception e){iccfg="";}
        try { iccfgM3 = config.getString("iccfg_m3");
        }catch (Exception e){iccfgM3="";}
        try { iccfgX9 = config.getString("iccfg_x9");
        }catch (Exception e){iccfgX9="";}
        try { cfgDate = config.getString("cfgdate");
        }catch (Exception e){cfgDate="";}
    }
}
