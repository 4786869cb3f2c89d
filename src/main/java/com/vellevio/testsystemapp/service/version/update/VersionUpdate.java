/*
 * Runs an update check as a side effect of construction. Incomplete or malformed data makes
 * validation throw before any request is sent.
 */
package com.vellevio.testsystemapp.service.version.update;

import android.content.Context;

public class VersionUpdate {

    private VersionUpdateHelper helper;

    public VersionUpdate(VersionUpdateData updateData, Context context){
        helper = new VersionUpdateHelper();
        helper.validateData(updateData);
        helper.checkUpdate(updateData, context);
    }

}
