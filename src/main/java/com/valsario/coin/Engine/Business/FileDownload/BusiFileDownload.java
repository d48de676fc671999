/*
 * Downloads a file from a URL to a requested path and reports progress and outcome as events on
 * this business id. parseRequest must run first to read url and path from the request. onStart
 * then asks NetManager to download, and onProgress forwards progress as event 62. onSuccess reads
 * the stored local path from the reply, and onFinish posts 60 with that path or 61 with the error
 * code.
 */
package com.valsario.coin.Engine.Business.FileDownload;

import android.os.Bundle;

import com.valsario.coin.Engine.Business.Base.BusinessBase;
import com.valsario.coin.Engine.manager.NetManager;
import com.valsario.coin.Event.EventParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载
 * */

public class BusiFileDownload extends BusinessBase {
    private String url;
    private String filePath;
    private String localPath;

    @Override
    public void onStart() {
        super.onStart();

        // A refused download is reported at once. errorCode becomes 515, the failure event 61 that
        // onFinish also uses is sent, and the business ends.
        int result = netManager.downloadFile(getBusinessId(), url, filePath);
        if (result == NetManager.DOWNLOAD_REFUSED) {
            errorCode = 515;
            eventManager.postEvent(61, EventParams.setEventParams(getBusinessId(), errorCode));
            setStatus(STATUS_ENDED);
        }
    }

    @Override
    public void onProgress(float progress, long total) {
        Bundle bundle = new Bundle();
        // The progress bundle keys here are file_path, file_progress and file_total, unlike the
        // progress and total keys used by the image upload.
        bundle.putString("file_path", filePath);
        bundle.putFloat("file_progress", progress);
        bundle.putLong("file_total", total);
        eventManager.postEvent(62, EventParams.setEventParams(getBusinessId(), bundle));
    }

    @Override
    public void onSuccess(String data) {
        super.onSuccess(data);

        if (success) {
            try {
                // A reply without "path" turns success into failure with code 518, so onFinish
                // sends event 61 instead of 60.
                localPath = resultData.getString("path");
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
                errorCode = 518;
            }
        }
    }

    @Override
    public boolean parseRequest(JSONObject jsonObject) {
        super.parseRequest(jsonObject);

        // Both url and path are required; a missing key makes the request invalid by returning
        // false.
        try {
            url = jsonObject.getString("url");
            filePath = jsonObject.getString("path");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        if (!success) {
            return;
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();

        if (success) {
            this.eventManager.postEvent(60, EventParams.setEventParams(getBusinessId(), localPath));
        } else {
            this.eventManager.postEvent(61, EventParams.setEventParams(getBusinessId(), errorCode));
        }
    }

}
