/*
 * Runs one batch refresh on a pool thread. It asks MovieMessageManager for expired names using the
 * stored value and passes the result to movieMessageNetBatch, ignoring errors.
 */
package cn.com.xy.sms.sdk.service.moviemessageservice;

import cn.com.xy.sms.sdk.db.entity.MovieMessageManager;

import java.util.Map;

final class MoviePreviewTask implements Runnable {
    private String number;
    private Map params;
    MoviePreviewTask(String number,Map params){
        this.number = number;
        this.params = params;
    }
    @Override
    public final void run() {
        try{
            MovieMessageService.movieMessageNetBatch(MovieMessageManager.getInstance().queryExpiredMovieName(number), params);
        } catch(Throwable e){

        }
    }
}
