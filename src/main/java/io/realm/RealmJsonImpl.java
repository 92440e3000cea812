/*
 * Routes JSON population to the model's proxy. A managed object is a proxy subclass, so its
 * superclass name gives the model type, while an unmanaged object's own class is the model. Any
 * other type throws RealmException.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmJson;

import jp.co.solnevan.mtl.cameran.android.db.realm.HashtagHistory;
import jp.co.solnevan.mtl.cameran.android.db.realm.InstalledAppCheckList;

import org.json.JSONException;
import org.json.JSONObject;

class RealmJsonImpl implements RealmJson {
    @Override
    public <E extends RealmObject> void populateUsingJsonObject(E obj, JSONObject json) throws JSONException {
        String realmType = obj.realm != null ? obj.getClass().getSuperclass().getName() : obj.getClass().getName();

        if (realmType.equals(InstalledAppCheckList.class.getName())) {
            InstalledAppCheckListRealmProxy.populateUsingJsonObject((InstalledAppCheckList) obj, json);
        } else if (realmType.equals(HashtagHistory.class.getName())) {
            HashtagHistoryRealmProxy.populateUsingJsonObject((HashtagHistory) obj, json);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + realmType);
        }
    }
}
