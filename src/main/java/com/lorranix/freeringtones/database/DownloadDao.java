/*
 * Records downloaded items in a local xUtils database named download.db, keyed by the pair of
 * resource id and type. saveIfAbsent inserts a row marked with download status 1 and a timestamp.
 * getDownloadedPath, findDownloadedByType and deleteDownload look rows up by the same keys and
 * consider only status 1 rows. Callers share the one instance from getInstance, whose db field is
 * opened once in the private constructor.
 */
package com.lorranix.freeringtones.database;

import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class DownloadDao {

    private static DownloadDao instance;
    /**
     * Write-ahead logging is switched on each time the database opens, which lets reads proceed
     * while a write is in progress.
     */
    private DbManager.DaoConfig daoConfig = new DbManager.DaoConfig().setDbName("download.db").setDbVersion(1).setDbOpenListener(new DbManager.DbOpenListener() {
        @Override
        public void onDbOpened(DbManager db) {
            // 开启WAL
            db.getDatabase().enableWriteAheadLogging();
        }
    }).setTableCreateListener(new DbManager.TableCreateListener() {
        @Override
        public void onTableCreated(DbManager db, TableEntity<?> table) {
        }
    });
    public DbManager db;

    private DownloadDao() {
        try {
            // If opening fails, the exception is printed and db is left null.
            db = x.getDb(daoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DownloadDao getInstance() {
        if (instance == null) {
            instance = new DownloadDao();
        }
        return instance;
    }

    /**
     * 记录下载记录
     */
    public boolean saveIfAbsent(RingtonesInfo info) {
        if (info != null) {
            try {
                // The duplicate check compares only resource id and type, whatever the download
                // status. Any matching row means nothing is written and the method returns false.
                List<RingtonesInfo> list = db.selector(RingtonesInfo.class).where("resourceid", "=", info.getResourceid()).and("type", "=", info.getType()).findAll();
                if (list == null || list.size() == 0) {
                    // The caller's own object is changed before saving: status 1 marks it
                    // downloaded, and the time is in epoch milliseconds.
                    info.setDownloadStatus(1);
                    info.setDownloadtime(System.currentTimeMillis());
                    db.save(info);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "Exception: " + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * 根据资源id返回下载路径
     */
    public String getDownloadedPath(RingtonesInfo info) {
        if (info != null) {
            try {
                // findFirst gives null when no downloaded row matches, and the method then falls
                // through to return null. A null info also returns null.
                RingtonesInfo downloadInfo = db.selector(RingtonesInfo.class).where("resourceid", "=", info.getResourceid())
                        .and("type", "=", info.getType()).and("download_status", "=", 1)
                        .findFirst();
                if (downloadInfo != null) {
                    return downloadInfo.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogUtil.enabled) {
                    LogUtil.logError("wbb", "Exception: " + e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * 搜索下载类型
     */
    public ArrayList<RingtonesInfo> findDownloadedByType(int type) {
        try {
            return (ArrayList<RingtonesInfo>) db.selector(RingtonesInfo.class).
                    where("type", "=", type).and("download_status", "=", 1)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public RingtonesInfo deleteDownload(RingtonesInfo info) {
        try {
            // The stored row is looked up instead of deleting the passed object, so the row
            // removed is the persisted one matching id, type and status 1.
            RingtonesInfo downloadInfo = db.selector(RingtonesInfo.class)
                    .where("resourceid", "=", info.getResourceid()).and("type", "=", info.getType()).and("download_status", "=", 1)
                    .findFirst();
            if (downloadInfo != null) {
                db.delete(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
