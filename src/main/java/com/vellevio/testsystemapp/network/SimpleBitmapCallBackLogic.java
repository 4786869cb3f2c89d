/*
 * Bitmap download callback that hands error toasts and dialog closing to a CallBackInfoLogic;
 * subclasses override handleBitmapResponse to use the image.
 */
package com.vellevio.testsystemapp.network;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;
import okhttp3.Response;

public class SimpleBitmapCallBackLogic extends BitmapCallback {

    CallBackInfoLogic logic;

    public SimpleBitmapCallBackLogic(Context context, Dialog dialog, String tag) {
        if (logic == null)
            logic = new CallBackInfoLogic(context, dialog, tag);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Closes the dialog and shows a toast chosen by connectivity state.
        logic.handleError(e);
    }

    @Override
    public void onResponse(Bitmap response, int id) {
        handleBitmapResponse(response, id);
    }

    public void handleBitmapResponse(Bitmap response, int id) {
        logic.dismissDialog();
    }

    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
        // The dialog is closed before decoding, so it closes even when a subclass overrides
        // handleBitmapResponse without calling super.
        logic.dismissDialog();
        return super.parseNetworkResponse(response, id);
    }
}
