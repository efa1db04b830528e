/*
 * Stores favorite ringtones and wallpapers in an xUtils database named favoritesDb, where an entry
 * is identified by resource id plus type. addFavorite inserts only when no entry with that pair
 * exists and then sends an analytics event. removeFavorite deletes the stored match, isFavorite
 * tests whether one exists, and findByType lists all entries of one type. Callers share one
 * instance from getInstance. Database errors are printed and turned into false or null results
 * rather than thrown.
 */
package com.lorranix.freeringtones.database;

import com.umeng.analytics.MobclickAgent;
import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.util.LogUtil;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class FavoritesDao {

    private static FavoritesDao instance;
    private DbManager db;

    public static FavoritesDao getInstance() {
        if (instance == null) {
            instance = new FavoritesDao();
        }
        return instance;
    }

    private FavoritesDao() {
        try {
            DbManager.DaoConfig config = new DbManager.DaoConfig();
            config.setDbName("favoritesDb");
            config.setDbVersion(1);
            // On a version change every stored favorite is read, the table is dropped and the rows
            // are saved again. The table is rebuilt from the current RingtonesInfo mapping and
            // keeps its data. If the read returns null, the table is left untouched.
            config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    if (newVersion != oldVersion) {
                        try {
                            List<RingtonesInfo> favorites = db.selector(RingtonesInfo.class).findAll();
                            if (favorites != null) {
                                db.dropTable(RingtonesInfo.class);
                                db.save(favorites);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            db = x.getDb(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<RingtonesInfo> findByType(int type) {
        try {
            return db.selector(RingtonesInfo.class).where("type", "=", type).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isFavorite(RingtonesInfo info) {
        try {
            // Only id and type are compared, so other fields of info may differ from the stored
            // row and it still counts as a favorite.
            final String resourceId = info.getResourceid();
            final int type = info.getType();
            RingtonesInfo favorite = db.selector(RingtonesInfo.class).where("resourceid", "=", resourceId).and("type", "=", type).findFirst();
            if (favorite != null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean addFavorite(RingtonesInfo info) {
        try {
            final String resourceId = info.getResourceid();
            final int type = info.getType();
            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "resourceid: " + resourceId);
                LogUtil.logError("wbb", "type: " + type);
            }
            RingtonesInfo favorite = db.selector(RingtonesInfo.class).where("resourceid", "=", resourceId).and("type", "=", type).findFirst();
            // An existing entry with the same id and type turns the call into a no-op that returns
            // false. Repeated adds therefore never create duplicate rows or fire the analytics
            // event again.
            if (favorite == null) {
                db.save(info);
                // Type 2 is counted under the wallpaper event, and every other type value under
                // the ringtone event.
                if (type == 2) {
                    MobclickAgent.onEvent(RingtoneApplication.getInstance(), "wallpaper_favor_count");
                } else {
                    MobclickAgent.onEvent(RingtoneApplication.getInstance(), "ringtones_favor_count");
                }
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
            if (LogUtil.enabled) {
                LogUtil.logError("wbb", "DbException: " + e.getMessage());
            }
        }
        return false;
    }

    public boolean removeFavorite(RingtonesInfo info) {
        try {
            final String resourceId = info.getResourceid();
            final int type = info.getType();
            // The stored row is fetched and deleted rather than info itself, so the deletion
            // targets the persisted entry with the matching pair.
            RingtonesInfo favorite = db.selector(RingtonesInfo.class).where("resourceid", "=", resourceId).and("type", "=", type).findFirst();
            if (favorite != null) {
                db.delete(favorite);
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }
}
