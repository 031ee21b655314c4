/*
 * Carries out directives delivered by DirectiveManager. The constructor registers the instance as
 * a listener, and handleCommand parses the command JSON, sending blacklist changes to
 * BlacklistManager and cleanup commands to HistoryCleaner.
 */
package cn.com.xy.sms.sdk.publicservice.command;

import cn.com.xy.sms.sdk.log.LogManager;

import com.xy.bizport.util.LogUtils;

import org.json.JSONObject;

public class CommandHandler implements DirectiveManager.CommandListener {

    static class InstanceHolder {
        private final static CommandHandler instance = new CommandHandler();
    }

    /**
     * Every instance registers itself, so each instance created besides the singleton adds another
     * listener.
     */
    public CommandHandler() {
        DirectiveManager.getInstance().addListener(this);
    }

    public static CommandHandler getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean handleCommand(int cmd_type, String cmd_data) {
        boolean flag = true;
        try {
            JSONObject data = new JSONObject(cmd_data);
            String dataValue = data.optString("data");
            int type = data.optInt("type");
            switch (cmd_type) {
                case 1: //插入
                case 3: //删除
                    BlacklistManager.getInstance().addBlacklist(type, cmd_type, dataValue);
                    String msg = "";
                    if (cmd_type == 1) { //插入
                        msg = "插入";
                    } else {
                        msg = "删除";
                    }
                    LogManager.d("PublicService", LogUtils.format(15100, msg + "save black list，data_value：" + dataValue + ",type:" + cmd_type));
                    break;
                case 2:
                    LogManager.d("PublicService", LogUtils.format(15200, "clear the history tb_match_cache" + dataValue));
                    HistoryCleaner.getInstance().clearMatchCache(dataValue, type);
                    break;
                case 4:
                    LogManager.d("PublicService", LogUtils.format(15300, "clear enterprise by num or pubId" + dataValue));
                    HistoryCleaner.getInstance().clearEnterprise(dataValue, type);
                    break;
                case 5:
                    LogManager.d("PublicService", LogUtils.format(15400, "stop menu by num or pubId" + dataValue));
                    HistoryCleaner.getInstance().stopMenu(dataValue, type);
                    break;
                default:
                    flag = false;
                    break;
            }
        } catch (Exception e) {
            flag = false;
            LogManager.e("PublicService", LogUtils.format(15500, "execute command is exception:" + e));
        }
        return flag;
    }

    /**
     * Rebuilds the blacklist cache from the database.
     */
    public void refreshBlacklist() {
        BlacklistManager.getInstance().reloadBlacklist();
    }
}
