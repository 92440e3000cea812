/*
 * Realm-persisted record of one hashtag with a count, a type code and an updated value, reached
 * only through plain getters and setters.
 */
package jp.co.solnevan.mtl.cameran.android.db.realm;

import io.realm.RealmObject;

/**
 * ハッシュタグ履歴 DB
 */
public class HashtagHistory extends RealmObject {
    /**
     * Until a setter runs, a new record holds a null hashtag and zero in each numeric field.
     */
    private String hashtag;
    private int count;

    private int type;
    private long updated;

    public int getCount() {
        return count;
    }

    public String getHashtag() {
        return hashtag;
    }

    public int getType() {
        return type;
    }

    public long getUpdated() {
        return updated;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
