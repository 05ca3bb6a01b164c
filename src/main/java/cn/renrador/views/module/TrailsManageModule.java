/*
 * Stores handwritten notes in a greenDAO SQLite database as three kinds of rows: a note, a chain
 * of page blocks in which each block names the next one through nextBlock, and trail rows
 * (strokes, photos, backgrounds and commands) that belong to a block. Callers set the builder
 * fields first, then call setup to find or create the note, then initBlock to load or rebuild the
 * chain into mBlockIndex, the in-memory key list that the navigation getters read. putTrail adds
 * points to the current trail until endTrails closes it and hands it to the listener and the
 * caller. putTrails writes trails either on the caller's thread or on one background thread after
 * asyncSave(true). The block insert, append, delete, merge and split methods change the stored
 * links and mBlockIndex together, and dispose drains the save queue before it clears the note
 * state.
 */
package cn.renrador.views.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.renrador.model.DevicePoint;
import cn.renrador.model.db.BlockEntityDao;
import cn.renrador.model.db.DaoMaster;
import cn.renrador.model.db.DaoSession;
import cn.renrador.model.db.NoteEntityDao;
import cn.renrador.model.db.TrailsEntityDao;
import cn.renrador.model.entity.note.BlockEntity;
import cn.renrador.model.entity.note.NoteEntity;
import cn.renrador.model.entity.note.PhotoEntity;
import cn.renrador.model.entity.note.PointEntity;
import cn.renrador.model.entity.note.TrailsEntity;
import cn.renrador.model.symbol.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 笔迹保存工具类
 */
public class TrailsManageModule {
    public final static String TAG = TrailsManageModule.class.getSimpleName();

    /**
     * Receives each trail that endTrails closes; endTrails ignores the returned entity.
     */
    public interface OnReportTrailsListener {
        TrailsEntity sendTrails(TrailsEntity trailsEntity);
    }

    /**
     * These are set once in initModule and every query below goes through them; delBlock clears
     * this session's entity cache.
     */
    private DaoSession mDaoSession;
    private NoteEntityDao mNoteEntityDao;
    private BlockEntityDao mBlockEntityDao;
    private TrailsEntityDao mTrailsEntityDao;

    /**
     * Null until setup runs and again after dispose; several write methods do nothing or return
     * null while it is null.
     */
    private NoteEntity mNoteEntity;
    /**
     * Trail being drawn: the first putTrail after endTrails creates it, later points extend it,
     * and endTrails clears it.
     */
    private TrailsEntity mTrailsEntity;
    /**
     * Block keys in chain order, first page at index 0; initBlock builds it and insertBlock,
     * appendBlock, delBlock and getLastBlock keep it in step with the stored links.
     */
    private List<String> mBlockIndex;
    public ArrayList<Long> mPageIndex;

    /**
     * Stamped on every trail entity created here, and part of the client number that putTrail
     * builds.
     */
    private long mUserId;
    /**
     * setup writes this as a new note's create and update time only when it is positive; zero
     * leaves those fields unset.
     */
    private int mCreateTime;
    private String mTitle;
    private boolean mIsHorizontal;
    /**
     * dispose resets this to TOUCH; T9A and T9W switch initBlock() into its chain-repair path.
     */
    private DeviceType mDeviceType = DeviceType.TOUCH;
    /**
     * Page number of the first block that initBlock() creates for a note with no blocks; dispose
     * does not reset it.
     */
    private int pagerNumber;
    private OnReportTrailsListener mOnReportTrailsListener;

    //保存对象
    private ExecutorService mCacheThreadExecutor;

    public TrailsManageModule(Context context) {
        initModule(context, null);
    }

    /**
     * Reuses the caller's session, so its DAOs and entity cache are shared with that caller.
     */
    public TrailsManageModule(Context context, DaoSession daoSession) {
        initModule(context, daoSession);
    }

    /**
     * Either wraps the given session or opens the default database file through DaoMaster; in both
     * cases the three DAOs come from the same session.
     */
    private void initModule(Context context, DaoSession session) {
        if (session == null) {
            // A new schema version keeps the stored tables and their rows, and creates the tables
            // it adds.
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "defaut" + ".db") {
                @Override
                public void onUpgrade(Database db, int oldVersion, int newVersion) {
                    DaoMaster.createAllTables(db, true);
                }
            };
            // Opens or creates the file and runs onCreate or onUpgrade when needed, on the calling
            // thread.
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            mDaoSession = daoMaster.newSession();
        } else {
            mDaoSession = session;
        }

        mNoteEntityDao = mDaoSession.getNoteEntityDao();
        mBlockEntityDao = mDaoSession.getBlockEntityDao();
        mTrailsEntityDao = mDaoSession.getTrailsEntityDao();
    }

    public void setOnReportTrailsListener(OnReportTrailsListener listener) {
        mOnReportTrailsListener = listener;
    }

    //用于设置或查询笔记本
    public TrailsManageModule setup(String curNoteKey) {
        // Looks the note up by key; limit(1) keeps unique() from throwing when several rows share
        // the key.
        mNoteEntity = mNoteEntityDao.queryBuilder()
                .where(NoteEntityDao.Properties.NoteKey.eq(curNoteKey))
                .limit(1).unique();
        // Only a new note takes the title, device type, orientation and create time set
        // beforehand, so those setters must run before setup; an existing note keeps its stored
        // values.
        if (mNoteEntity == null) {
            mNoteEntity = new NoteEntity();
            mNoteEntity.setTitle(mTitle);
            mNoteEntity.setNoteKey(curNoteKey);
            mNoteEntity.setDeviceType(mDeviceType.getValue());
            mNoteEntity.setIsHorizontal(mIsHorizontal ? 1 : 0);
            if (mCreateTime > 0) {
                mNoteEntity.setCreateTime(mCreateTime);
                mNoteEntity.setUpdateTime(mCreateTime);
            }
            // The row id returned by insert is copied back so that later updates address this row.
            long noteId = mNoteEntityDao.insert(mNoteEntity);
            mNoteEntity.setNoteID(noteId);
        }
        return this;
    }

    /**
     * The builder setters only change fields and return this for chaining; after setup, use
     * updateNoteTitle to change a stored title.
     */
    public TrailsManageModule setTitle(String title) {
        mTitle = title;
        return this;
    }

    public TrailsManageModule setUserId(long userId) {
        mUserId = userId;
        return this;
    }

    public TrailsManageModule setIsHorizontal(boolean isHorizontal) {
        mIsHorizontal = isHorizontal;
        return this;
    }

    public TrailsManageModule setDeviceType(DeviceType deviceType) {
        mDeviceType = deviceType;
        return this;
    }

    public TrailsManageModule setCreateTime(int time) {
        mCreateTime = time;
        return this;
    }

    public TrailsManageModule setPageNumber(int pageNumber) {
        this.pagerNumber = pageNumber;
        return this;
    }

    //一旦设置了块Keys，就不再自动查询，需手动更新块列表
    public TrailsManageModule initBlock(String[] blockKeys) {
        // With a note and a non-empty key array, deletes all stored blocks of the note and inserts
        // a new chain in array order: {a, b, c} gives a→b, b→c, c with no next block, and
        // mBlockIndex [a, b, c]. Trails of the old blocks are left alone, and the new blocks get
        // no page number. Deleting before inserting keeps a key that was in the old chain from
        // being stored twice. Otherwise it falls back to initBlock().
        if (mNoteEntity != null && blockKeys != null && blockKeys.length > 0) {
            //更新块列表
            mBlockIndex = new ArrayList<>();
            //清空书写块数据
            mBlockEntityDao.queryBuilder()
                    .where(BlockEntityDao.Properties.NoteKey.eq(mNoteEntity.getNoteKey()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            for (int i = 0; i < blockKeys.length; i++) {
                BlockEntity block = new BlockEntity();
                block.setNoteKey(mNoteEntity.getNoteKey());
                block.setBlockKey(blockKeys[i]);
                // The last key gets no next block, which marks the tail that initBlock() searches
                // for.
                if (i < blockKeys.length - 1) {
                    block.setNextBlock(blockKeys[i + 1]);
                }
                mBlockIndex.add(block.getBlockKey());
                mBlockEntityDao.insert(block);
            }
        } else {
            initBlock(); //生成块列表
        }
        return this;
    }

    /**
     * Matches the key across all notes, and unique() throws if more than one row has it. A missing
     * block and a block without a page number both give 0.
     */
    public Long getPageFromDB(String BlockKey) {
        BlockEntity blockEntity = mBlockEntityDao.queryBuilder().
                where(BlockEntityDao.Properties.BlockKey.eq(BlockKey))
                .unique();
        if (blockEntity != null && blockEntity.getPageNumber() != null) {
            return blockEntity.getPageNumber();
        }
        return 0L;
    }

    /**
     * 获取 PageNumber 和 BlockKey
     */
    public HashMap<Integer, String> getBlockAndPageHm() {
        // Needs setup to have run, since mNoteEntity is read directly. Blocks (k1, page 2), (k2,
        // page 0) and (k3, no page) give {2=k1}.
        List<BlockEntity> mAllBlockEntity = mBlockEntityDao.queryBuilder()
                .where(BlockEntityDao.Properties.NoteKey.eq(mNoteEntity.getNoteKey())).list();
        HashMap<Integer, String> hashMap = new HashMap<>();
        for (int i = 0; i < mAllBlockEntity.size(); i++) {
            BlockEntity blockEntity = mAllBlockEntity.get(i);
            // Blocks on page 0 or without a page number are left out. If two blocks share a page
            // number, the later one wins.
            if (blockEntity.getPageNumber() != null && blockEntity.getPageNumber() > 0) {
                hashMap.put(blockEntity.getPageNumber().intValue(), blockEntity.getBlockKey());
            }
        }
        return hashMap;
    }

    /**
     * 获取 PageNumber 和 BlockKey
     */
    public HashMap<Integer, String> getBlockAndPageHm(String noteKey) {
        // Same mapping for any note key; it does not need setup.
        List<BlockEntity> mAllBlockEntity = mBlockEntityDao.queryBuilder()
                .where(BlockEntityDao.Properties.NoteKey.eq(noteKey)).list();
        HashMap<Integer, String> hashMap = new HashMap<>();
        for (int i = 0; i < mAllBlockEntity.size(); i++) {
            BlockEntity blockEntity = mAllBlockEntity.get(i);
            if (blockEntity.getPageNumber() != null && blockEntity.getPageNumber() > 0) {
                hashMap.put(blockEntity.getPageNumber().intValue(), blockEntity.getBlockKey());
            }
        }
        return hashMap;
    }

    /**
     * 获取 PageNumber 和 BlockKey
     */
    public HashMap<String, Integer> getPagerKeyBlockKeyValue(String noteKey) {
        // Maps the other way, with one entry per block: (k1, page 2) and (k2, no page) give {k1=2,
        // k2=0}.
        List<BlockEntity> mAllBlockEntity = mBlockEntityDao.queryBuilder()
                .where(BlockEntityDao.Properties.NoteKey.eq(noteKey)).list();
        HashMap<String, Integer> hashMap = new HashMap<>();
        for (int i = 0; i < mAllBlockEntity.size(); i++) {
            BlockEntity blockEntity = mAllBlockEntity.get(i);
            // Includes page 0, unlike getBlockAndPageHm. A block without a page number maps to 0,
            // as in getPageFromDB.
            hashMap.put(blockEntity.getBlockKey(), blockEntity.getPageNumber() != null
                    ? blockEntity.getPageNumber().intValue() : 0);
        }
        return hashMap;
    }

    /**
     * 获取 PageNumber 空值块
     */
    public int getNullPagerNumber(List<BlockEntity> mAllBlockEntity) {
        // Counts within the list that is passed in and does not query the database; an empty list
        // gives 0.
        int pageNumber = 0;
        for (BlockEntity blockEntity : mAllBlockEntity) {
            // Counts blocks whose page number is 0 or missing.
            if (blockEntity.getPageNumber() == null || blockEntity.getPageNumber() == 0) {
                pageNumber++;
            }
        }
        return pageNumber;
    }

    //按页码升序，线性查询所有块
    public TrailsManageModule initBlock() {
        if (mNoteEntity != null) {
            // The page-number sort only orders this list. The final order of mBlockIndex comes
            // from following the nextBlock links below.
            List<BlockEntity> blockEntities = mBlockEntityDao.queryBuilder()
                    .where(BlockEntityDao.Properties.NoteKey.eq(mNoteEntity.getNoteKey())).orderAsc
                            (BlockEntityDao.Properties.PageNumber).list();
            // For T9A and T9W the links are rewritten from page numbers: each block with a page
            // points to the block with the next higher page, and the highest page gets no next
            // block. Pages 0, 2 and 5 become 0→2→5.
            if (mDeviceType == DeviceType.T9A || mDeviceType == DeviceType.T9W) {

                /***************修复数据库数据，保证块结构链的正确性*********************/
                List<Integer> pageKeys = new ArrayList<>();
                // Keyed by page number. If two blocks share a page, the later one replaces the
                // earlier one here. Blocks without a page number are left as they are, as the
                // reload below leaves them out.
                HashMap<Integer, BlockEntity> entityHashMap = new HashMap<>();
                for (BlockEntity blockEntity : blockEntities) {
                    if (blockEntity.getPageNumber() == null) {
                        continue;
                    }
                    pageKeys.add(blockEntity.getPageNumber().intValue());
                    entityHashMap.put(blockEntity.getPageNumber().intValue(), blockEntity);
                }

                //按键值对升序排序
                Collections.sort(pageKeys, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer integer, Integer t1) {
                        return integer.compareTo(t1);
                    }
                });

                for (int i = 0; i < pageKeys.size(); i++) {
                    BlockEntity entity = entityHashMap.get(pageKeys.get(i));
                    //最后一个block的nextblock 置空
                    if ((i + 1) == pageKeys.size()) {
                        entity.setNextBlock(null);
                    } else {
                        entity.setNextBlock(entityHashMap.get(pageKeys.get(i + 1)).getBlockKey());
                    }
                    // Each rewritten link is saved at once, so the stored chain matches the
                    // repaired one.
                    mBlockEntityDao.update(entity);
                }

                /***************修复数据库数据，保证块结构链的正确性*********************/
            }

            if (mDeviceType == DeviceType.T9A || mDeviceType == DeviceType.T9W) {
                // blockEntities is replaced, and the walk below uses its size as the stop count,
                // so that count covers only blocks with a page number of 0 or more.
                blockEntities = mBlockEntityDao.queryBuilder()
                        .where(BlockEntityDao.Properties.NoteKey.eq(mNoteEntity.getNoteKey()),
                                BlockEntityDao.Properties.PageNumber.ge(0))
                        .orderAsc(BlockEntityDao.Properties.PageNumber).list();
            }
            //更新块列表
            mBlockIndex = new ArrayList<>();
            mPageIndex = new ArrayList<>();
            // mBlockIndex was just recreated empty, so keys added by earlier calls are dropped;
            // the list is rebuilt only from the blocks loaded above.
            if (blockEntities.size() > 0) {
                // Reverse links: nextBlock → blockKey. For T9A/T9W every reloaded block (page 0 and
                // up) is entered, as the chain rebuilt above runs through all of them and the loop
                // below counts them all.
                HashMap<String, String> blocks = new HashMap<>(blockEntities.size());
                // Tail key: the block whose nextBlock is empty. The chain is walked backward from
                // it.
                String key = null;
                if (mDeviceType == DeviceType.T9A || mDeviceType == DeviceType.T9W) {
                    for (BlockEntity block : blockEntities) {
                        //只处理页码不小于0的块
                        if (block.getPageNumber() >= 0) {
                            if (TextUtils.isEmpty(block.getNextBlock())) {
                                key = block.getBlockKey();
                            } else {
                                blocks.put(block.getNextBlock(), block.getBlockKey());
                            }
                        }
                    }
                } else {
                    // For other device types the stored links are used as they are, including
                    // links of blocks without a page number.
                    for (BlockEntity block : blockEntities) {
                        if (TextUtils.isEmpty(block.getNextBlock())) {
                            key = block.getBlockKey();
                        } else {
                            blocks.put(block.getNextBlock(), block.getBlockKey());
                        }
                    }
                }

                //从后面块按顺序排列
                if (TextUtils.isEmpty(key)) {
                    // Reached when no block has an empty nextBlock. A map key that is never a
                    // value is a link target that has no stored next link itself, and the block
                    // pointing at it becomes the tail. With a→b and b→x, where x is not a block of
                    // the note, the map is {b=a, x=b}, x is not a value, and the tail is b.
                    for (String step : blocks.keySet()) {
                        if (!blocks.containsValue(step)) {
                            key = blocks.get(step);
                            break;
                        }
                    }
                }
                // Walks backward from the tail, putting each predecessor in front until the list
                // is as long as the block list. With a→b→c the map is {b=a, c=b}, so the steps are
                // [c], [b, c], [a, b, c].
                if (key != null) {
                    mBlockIndex.add(key);
                    while (mBlockIndex.size() < blockEntities.size()) {
                        mBlockIndex.add(0, blocks.get(mBlockIndex.get(0)));
                    }
                }

            } else {
                //创建第一块
                BlockEntity block = new BlockEntity();
                // A note with no blocks gets one block with a random UUID key, the configured page
                // number and no next block.
                block.setNoteKey(mNoteEntity.getNoteKey());
                block.setBlockKey(UUID.randomUUID().toString());
                block.setPageNumber((long) pagerNumber);
                mBlockEntityDao.insert(block);
                //添加块索引
                mBlockIndex.add(block.getBlockKey());
            }

        }
        return this;
    }

    /**
     * 注销工具模块功能
     */
    public TrailsManageModule dispose() {
        //结束缓存线程（先写完排队的笔迹）
        asyncSave(false);

        // This runs after asyncSave(false) has drained the queue, because a queued single-trail
        // save reads mNoteEntity; clearing the note earlier could break those saves.
        if (mNoteEntity != null) {
            //close noteEntity
            mNoteEntity = null;
        }

        // An unfinished trail is dropped here without being reported or saved; call endTrails
        // first to keep it.
        if (mTrailsEntity != null) {
            //close trailsEntity
            mTrailsEntity = null;
        }

        //close block index
        if (mBlockIndex != null) {
            mBlockIndex.clear();
            mBlockIndex = null;
        }

        //other params
        mUserId = 0;
        // pagerNumber and the listener are not reset, so they carry over to the next setup.
        mTitle = null;
        mCreateTime = 0;
        mIsHorizontal = false;
        mDeviceType = DeviceType.TOUCH;

        return this;
    }

    //获取所有笔记的块
    public List<String> getBlockList() {
        // Returns the live list, not a copy, so the caller's changes affect navigation. It is null
        // before initBlock and after dispose.
        return mBlockIndex;
    }

    //获取笔记块数量
    public int getBlockCount() {
        return mBlockIndex != null
                ? mBlockIndex.size()
                : 0;
    }

    /**
     * Gives -1 for a null or empty key, for an index that is not built, and for a key that is not
     * in the list.
     */
    public int getBlockIndex(String blockKey) {
        return mBlockIndex != null && !TextUtils.isEmpty(blockKey)
                ? mBlockIndex.indexOf(blockKey) : -1;
    }

    /**
     * Gives null for an index outside 0 to size - 1 and before the list is built.
     */
    public String getBlockForIndex(int index) {
        return mBlockIndex != null && index >= 0 && index < mBlockIndex.size()
                ? mBlockIndex.get(index) : null;
    }

    //获取上一页块
    public String getFrontBlock(String curBlockKey) {
        // An index of 0 (first block) or -1 (unknown key) both give null.
        int index = getBlockIndex(curBlockKey);
        return index > 0 ? mBlockIndex.get(index - 1) : null;
    }

    //获取下一页块
    public String getNextBlock(String curBlockKey) {
        // Needs mBlockIndex to be built. The last block has no next block and gives null.
        int index = getBlockIndex(curBlockKey);
        return index < mBlockIndex.size() - 1 ? mBlockIndex.get(index + 1) : null;
    }

    //获取首块
    public String getStartBlock() {
        return mBlockIndex != null && mBlockIndex.size() > 0 ?
                mBlockIndex.get(0) : null;
    }

    //获取尾块
    public String getEndBlock() {
        if (mBlockIndex != null) {
            int size = mBlockIndex.size();
            if (size > 0) {
                return mBlockIndex.get(size - 1);
            }
        }
        return null;
    }

    /**
     * 监测当前设备类型是否与笔记本设备相同
     */
    public boolean checkNoteDeviceType() {
        // A note stored as TOUCH is taken over by the first non-touch device: its device type and
        // orientation are overwritten with the current ones and saved, so the check then passes. A
        // note written with one pen device and opened with another is not changed and gives false.
        // Without a note the result is false.
        boolean isSame = false;

        if (mNoteEntity != null) {
            if (mNoteEntity.getDeviceType() == DeviceType.TOUCH.getValue()
                    && mDeviceType != DeviceType.TOUCH) {
                mNoteEntity.setDeviceType(mDeviceType.getValue());
                mNoteEntity.setIsHorizontal(mIsHorizontal ? 1 : 0);
                updateNoteEntity();
            }
            isSame = DeviceType.toDeviceType(mNoteEntity.getDeviceType()) == mDeviceType;
        }

        return isSame;
    }

    /**
     * 监测当前设备笔记书写方向是否与笔记本相同
     */
    public boolean checkNoteDirection() {
        // Any positive stored value counts as horizontal and 0 as vertical; a negative stored
        // value matches neither and gives false.
        return mNoteEntity != null
                && ((mNoteEntity.getIsHorizontal() > 0 && mIsHorizontal)
                || mNoteEntity.getIsHorizontal() == 0 && !mIsHorizontal);
    }

    public String getNoteKey() {
        return mNoteEntity != null ? mNoteEntity.getNoteKey() : null;
    }

    public NoteEntity getNoteEntity() {
        return mNoteEntity;
    }

    /**
     * 修改并刷新笔记本标题
     *
     * @param title 新标题
     */
    public void updateNoteTitle(String title) {
        if (mNoteEntity != null) {
            mNoteEntity.setTitle(title);
            updateNoteEntity();
        }
    }

    /**
     * 修改并刷新笔记本书写方向（注意，这里不会修改设备类型）
     *
     * @param isHorizontal true为横屏，false为竖屏
     */
    public void updateNoteIsHorizontal(boolean isHorizontal) {
        if (mNoteEntity != null) {
            mNoteEntity.setIsHorizontal(isHorizontal ? 1 : 0);
            updateNoteEntity();
        }
    }

    /**
     * 更新笔记本属性
     */
    public void updateNoteEntity() {
        // Writes every field of the in-memory note, so edits made to the object returned by
        // getNoteEntity are saved as well.
        if (mNoteEntity != null) {
            mNoteEntityDao.update(mNoteEntity);
        }
    }

    /**
     * 添加笔迹点
     *
     * @param point       笔迹基本数据
     * @param curBlockKey 笔迹所在块
     * @param trailsColor 笔迹颜色
     * @param width       笔迹宽度
     * @param speed       笔迹速度
     * @param time        时间
     */
    public void putTrail(DevicePoint point, String curBlockKey, int trailsColor, float width,
                         float speed, int time) {
        // Takes the point's original coordinates. The client number joins the point's device ident
        // and the user id, so ident X and user 42 give X_42.
        PointEntity pointEntity = new PointEntity();
        pointEntity.setX(point.getOriginalX());
        pointEntity.setY(point.getOriginalY());
        pointEntity.setWidth(width);
        pointEntity.setSpeed(speed);
        pointEntity.setTime(time);
        String clientNumber = point.getDeviceType().getDeviceIdent() + "_" + mUserId; //笔迹来源标识=>设备标识_用户ID
        putTrail(pointEntity, curBlockKey, trailsColor, clientNumber);
    }

    /**
     * 添加笔迹点
     *
     * @param pointEntity   笔迹数据
     * @param curBlockKey   笔迹所在块
     * @param mClientNumber 客户端编码
     * @param trailsColor   笔迹颜色
     */
    public void putTrail(PointEntity pointEntity, String curBlockKey, int trailsColor,
                         String mClientNumber) {
        // Points are taken only while a note is set. The block, colour and client number come from
        // the call that created the trail; later points with another block or colour still join
        // the same trail until endTrails.
        if (mNoteEntity != null) {
            if (mTrailsEntity == null) {
                //创建新笔迹组
                mTrailsEntity = new TrailsEntity();
                mTrailsEntity.setUserId(mUserId);
                mTrailsEntity.setBlock(curBlockKey);
                mTrailsEntity.setColor(trailsColor);
                mTrailsEntity.setTrailType(0);
                // The start time is wall-clock milliseconds at the first point and does not depend
                // on the point's own time value.
                mTrailsEntity.setStartTime(System.currentTimeMillis());
                mTrailsEntity.setExtInfo(mClientNumber);
            }
            //添加笔迹点
            mTrailsEntity.addTrail(pointEntity);
        }
    }

    /**
     * 终止一组笔迹点的添加并上报
     */
    public TrailsEntity endTrails() {
        // Closing a trail does not save it. The listener receives it, and the caller decides
        // whether to pass the returned entity to putTrails. A second call in a row returns null.
        if (mTrailsEntity != null) {
            mTrailsEntity.setEndTime(System.currentTimeMillis());
            //上报笔迹
            if (mOnReportTrailsListener != null) {
                mOnReportTrailsListener.sendTrails(mTrailsEntity);
            }
            //重置引用
            TrailsEntity trailsEntity = mTrailsEntity;
            mTrailsEntity = null;
            return trailsEntity;
        }
        return null;
    }

    /**
     * 获取最后一次访问的笔记块
     */
    public String getLastBlock() {
        // With exactly one block in the index it returns that block. Otherwise it asks the
        // database for the note's block with the latest update time, which updateBlockLastTime
        // keeps current as trails are saved. If the note has no blocks at all, it inserts a new
        // unlinked block with no page number and adds it to the index.
        if (mNoteEntity != null) {
            if (mBlockIndex != null && mBlockIndex.size() == 1) {
                return mBlockIndex.get(0); //只有一块的话，直接使用；
            } else {
                BlockEntity lastBlock = mBlockEntityDao.queryBuilder()
                        .where(BlockEntityDao.Properties.NoteKey.eq(mNoteEntity.getNoteKey()))
                        .orderDesc(BlockEntityDao.Properties.UpdateTime).limit(1).unique();
                if (lastBlock == null) {
                    //初始化新块
                    lastBlock = new BlockEntity();
                    lastBlock.setNoteKey(mNoteEntity.getNoteKey());
                    lastBlock.setBlockKey(UUID.randomUUID().toString());
                    mBlockEntityDao.insert(lastBlock);
                    //添加块索引
                    mBlockIndex.add(lastBlock.getBlockKey());
                }
                return lastBlock.getBlockKey();
            }
        }
        return null;
    }

    public List<TrailsEntity> getTrails(String block) {
        List<TrailsEntity> trails = new ArrayList<>();
        // greenDAO joins where and whereOr with AND, so every row belongs to the block and is
        // either type 0 (what putTrail builds) or, for each ExtInfo value, the newest type-1 row
        // of this block. Type-1 rows with tag p and ids 5 and 9, plus one with tag q and id 7,
        // leave 9 and 7. Rows are ordered by end time.
        List<TrailsEntity> queried = mTrailsEntityDao.queryBuilder()
                .where(TrailsEntityDao.Properties.Block.eq(block))
                .whereOr(new WhereCondition.StringCondition(
                        TrailsEntityDao.Properties.TrailID.columnName + " in (select MAX("
                                + TrailsEntityDao.Properties.TrailID.columnName
                                + ") from "
                                + "TRAILS_ENTITY"
                                + " where "
                                + TrailsEntityDao.Properties.TrailType.columnName + "=1 and "
                                + TrailsEntityDao.Properties.Block.columnName + "=?"
                                + " group by "
                                + TrailsEntityDao.Properties.ExtInfo.columnName + ")", block),
                        TrailsEntityDao.Properties.TrailType.eq(0))
                .orderAsc(TrailsEntityDao.Properties.EndTime)
                .list();

        // The result is never null; a block with no matching rows gives an empty list.
        if (queried.size() > 0) {
            trails.addAll(queried);
        }
        return trails;
    }

    /**
     * 删除一条笔迹
     *
     * @param block 笔记块
     * @return 删除成功的trail id, 小于0表示删除失败
     */
    public long delOneBlcokTrail(String block) {
        // Uses the same selection as getTrails and deletes the row with the latest end time, then
        // returns its id; a block with no such rows gives -1.
        List<TrailsEntity> trails = mTrailsEntityDao.queryBuilder()
                .where(TrailsEntityDao.Properties.Block.eq(block))
                .whereOr(new WhereCondition.StringCondition(
                        TrailsEntityDao.Properties.TrailID.columnName + " in (select MAX("
                                + TrailsEntityDao.Properties.TrailID.columnName
                                + ") from "
                                + "TRAILS_ENTITY"
                                + " where "
                                + TrailsEntityDao.Properties.TrailType.columnName + "=1 and "
                                + TrailsEntityDao.Properties.Block.columnName + "=?"
                                + " group by "
                                + TrailsEntityDao.Properties.ExtInfo.columnName + ")", block),
                        TrailsEntityDao.Properties.TrailType.eq(0))
                .orderAsc(TrailsEntityDao.Properties.EndTime)
                .list();

        long id = -1;
        if (trails.size() > 0) {
            TrailsEntity trailsEntity = trails.get(trails.size() - 1);
            mTrailsEntityDao.delete(trailsEntity);
            id = trailsEntity.getTrailID();
        }
        return id;
    }

    /**
     * 取出最后一条笔迹
     */
    public TrailsEntity getLastTrails(String block) {
        // Takes the newest row by id, not by time, and any trail type counts, including the type-1
        // rows that getTrails leaves out.
        return mTrailsEntityDao.queryBuilder()
                .where(TrailsEntityDao.Properties.Block.eq(block))
                .orderDesc(TrailsEntityDao.Properties.TrailID).limit(1).unique();
    }

    public TrailsEntity getLastTrails() {
        // Searches across all blocks and notes.
        return mTrailsEntityDao.queryBuilder()
                .orderDesc(TrailsEntityDao.Properties.TrailID).limit(1).unique();
    }

    /**
     * 检查块是否为空，为空时可删除该块
     *
     * @param block 笔记块
     * @return 块包含的笔迹
     */
    public List<TrailsEntity> checkBlockIsEmpty(String block, boolean isTrimEmptyBlock) {
        // Emptiness is judged through getTrails, so a block that holds only types other than 0 and
        // 1 counts as empty. With the flag set, delBlock then removes it together with those rows.
        List<TrailsEntity> trails = getTrails(block);
        if (trails.size() == 0 && isTrimEmptyBlock) {
            delBlock(block);
        }
        return trails;
    }

    /**
     * 合并现目标块
     *
     * @param target  合并的目标块
     * @param source  合并的原资源块
     * @param maxTime 合并最大时间戳
     * @return List<TrailsEntity> 返回原资源块剩余的笔迹
     */
    public List<TrailsEntity> mergeBlock(String target, String source, long maxTime) {
        // Moves every trail of source that ends at or before maxTime into target in one raw SQL
        // update, so entity objects already loaded through the session keep their old block.
        // Trails ending at 100 and 200 with maxTime 150 move only the first. Then target is
        // stamped, and source is deleted if nothing visible is left in it.
        mTrailsEntityDao.getDatabase().execSQL("update "
                        + "TRAILS_ENTITY" + " set "
                        + TrailsEntityDao.Properties.Block.columnName + " = ? where "
                        + TrailsEntityDao.Properties.Block.columnName + " = ? and "
                        + TrailsEntityDao.Properties.EndTime.columnName + " <= ?",
                new Object[]{target, source, maxTime});
        //更新块最后一次修改时间
        updateBlockLastTime(target);
        //校验是否还有笔迹
        return checkBlockIsEmpty(source, true);
    }

    /**
     * 分割现有块
     *
     * @param source  分割的原始块
     * @param minTime 分割的最小时间戳
     * @return List<TrailsEntity> 返回原始块剩余的笔迹
     */
    public List<TrailsEntity> divideBlock(String source, long minTime) {
        // Appends a new block right after source; page 0 is not stored, so the new block has no
        // page number. It then moves every source trail that ends after minTime: with trails
        // ending at 100 and 200 and minTime 150, only the 200 one moves. If source is not found,
        // nothing moves and only the emptiness check runs.
        String curBlock = appendBlock(source, 0L);
        if (!TextUtils.isEmpty(curBlock)) {
            //将后续笔迹从原块移到新块处理
            mTrailsEntityDao.getDatabase().execSQL("update "
                            + "TRAILS_ENTITY" + " set "
                            + TrailsEntityDao.Properties.Block.columnName + " = ? where "
                            + TrailsEntityDao.Properties.Block.columnName + " = ? and "
                            + TrailsEntityDao.Properties.EndTime.columnName + " > ?",
                    new Object[]{curBlock, source, minTime});
            //更新块最后一次修改时间
            updateBlockLastTime(source);
        }
        return checkBlockIsEmpty(source, true);
    }

    /**
     * 插入新的笔迹块
     *
     * @param nextBlockKey 下一块位置
     */
    public String insertBlock(String nextBlockKey) {
        // The new block gets a random key and page 0.
        return insertBlock(nextBlockKey, UUID.randomUUID().toString(), 0);
    }

    /**
     * 按页码插入笔迹块
     */
    public String insertBlock(String nextBlockKey, int pageNumber) {
        return insertBlock(nextBlockKey, UUID.randomUUID().toString(), pageNumber);
    }

    /**
     * 在目标块之前插入数据块
     *
     * @param nextBlockKey 向前插入的块编码
     * @param curBlockKey  新添加的块编码
     */
    public String insertBlock(String nextBlockKey, String curBlockKey, int pageNumber) {

        //查找目标块
        BlockEntity nextBlock = mBlockEntityDao.queryBuilder()
                .where(BlockEntityDao.Properties.BlockKey.eq(nextBlockKey))
                .limit(1).unique();
        // Stays null, and nothing changes, when nextBlockKey is not a stored block.
        String newBlockKey = null;
        if (nextBlock != null) {
            // The new block takes the target's place in the chain: it points at the target, and
            // the block that pointed at the target now points at it. With a→b and target b the
            // result is a→new→b; if b was first, the new block becomes first.
            BlockEntity block = new BlockEntity();
            block.setNoteKey(mNoteEntity.getNoteKey());
            block.setBlockKey(curBlockKey);
            block.setPageNumber((long) pageNumber);
            block.setNextBlock(nextBlock.getBlockKey());

            //插到目标块的前一位
            BlockEntity backBlock = mBlockEntityDao.queryBuilder()
                    .where(BlockEntityDao.Properties.NextBlock.eq(nextBlock.getBlockKey()))
                    .limit(1).unique();
            // The predecessor lookup matches by link across all notes and takes at most one row.
            if (backBlock != null) {
                backBlock.setNextBlock(block.getBlockKey());
                mBlockEntityDao.update(backBlock);
            }
            mBlockEntityDao.insert(block);

            //更新本地块链
            int nextIndex = getBlockIndex(nextBlockKey);
            // Inserting at the target's index moves the target one place right, as in the stored
            // chain; mBlockIndex must already hold the target.
            mBlockIndex.add(nextIndex, block.getBlockKey());

            //最终结果
            newBlockKey = block.getBlockKey();
        }
        return newBlockKey;
    }

    /**
     * 在目标块之后追加数据块
     *
     * @param frontBlockKey 向后添加的块编码
     */
    public String appendBlock(String frontBlockKey, Long pageNumber) {
        return appendBlock(frontBlockKey, UUID.randomUUID().toString(), pageNumber);
    }

    /**
     * 在目标块之后追加数据块
     *
     * @param frontBlockKey 向后添加的块编码
     * @param curBlockKey   新添加的块编码
     */
    public String appendBlock(String frontBlockKey, String curBlockKey, Long pageNumber) {

        //查找目标块
        BlockEntity frontBlock = mBlockEntityDao.queryBuilder()
                .where(BlockEntityDao.Properties.BlockKey.eq(frontBlockKey))
                .limit(1).unique();
        String newBlockKey = null;
        // The new block takes over the front block's old next link, and the front block then
        // points at the new one, so a→c with front a gives a→new→c. A page number that is null, 0
        // or negative is not stored.
        if (frontBlock != null) {
            BlockEntity block = new BlockEntity();
            block.setNoteKey(mNoteEntity.getNoteKey());
            block.setBlockKey(curBlockKey);
            if (pageNumber != null && pageNumber > 0) {
                block.setPageNumber(pageNumber);
            }
            //把原有链表衔接上
            if (!TextUtils.isEmpty(frontBlock.getNextBlock())) {
                block.setNextBlock(frontBlock.getNextBlock());
            }

            //更新旧块的下一位属性
            frontBlock.setNextBlock(block.getBlockKey());

            //保存新添加的块
            mBlockEntityDao.insert(block);
            mBlockEntityDao.update(frontBlock);

            //更新本地块链
            int frontID = getBlockIndex(frontBlockKey);
            // Places the new key right after the front block, matching the stored link.
            mBlockIndex.add(frontID + 1, block.getBlockKey());

            //最终结果
            newBlockKey = block.getBlockKey();
        }

        return newBlockKey;
    }


    //删除一页笔迹数据块（通过修改其它块来维持数据结构）
    public void delBlock(String curBlockKey) {

        //查找目标块
        BlockEntity curBlock = mBlockEntityDao.queryBuilder()
                .where(BlockEntityDao.Properties.BlockKey.eq(curBlockKey))
                .limit(1).unique();
        // Every block whose next is the deleted block is pointed at that block's next, so a→b→c
        // with b deleted becomes a→c, and deleting the tail leaves its predecessor with a null
        // next. This is raw SQL, so the mDaoSession.clear() below drops cached entities that still
        // hold the old links. remove takes a String here, so it removes by value, not by position.
        if (curBlock != null) {
            //先链接数据块（将指向已删除块的nextBlock改为该块的nextBlock）
            mBlockEntityDao.getDatabase().execSQL("update " + "BLOCK_ENTITY" + " set "
                            + BlockEntityDao.Properties.NextBlock.columnName + "=? where "
                            + BlockEntityDao.Properties.NextBlock.columnName + "=?",
                    new Object[]{curBlock.getNextBlock(), curBlockKey});

            //删除该块的笔迹
            delBlockTrails(curBlockKey);

            //删除块
            mBlockEntityDao.delete(curBlock);
            mDaoSession.clear();
            //移除索引
            mBlockIndex.remove(curBlockKey);
        }
    }

    //删除块的所有笔迹点
    public void delBlockTrails(String block) {
        // A null or empty key deletes nothing.
        if (!TextUtils.isEmpty(block)) {
            mTrailsEntityDao.queryBuilder()
                    .where(TrailsEntityDao.Properties.Block.eq(block))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Deletes only the block's trails of the given type, for example 1 for putPhoto rows or 0 for
     * putTrail strokes.
     */
    public void delBlockTrails(String block, int extent) {
        if (!TextUtils.isEmpty(block)) {
            mTrailsEntityDao.queryBuilder()
                    .where(TrailsEntityDao.Properties.Block.eq(block),
                            TrailsEntityDao.Properties.TrailType.eq(extent))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    //更新块最后访问时间（块笔迹点变动会触发）
    public void updateBlockLastTime(String curBlockKey) {
        // Stamps wall-clock milliseconds; getLastBlock orders blocks by this column.
        updateBlockLastTime(curBlockKey, System.currentTimeMillis());
    }

    public void updateBlockLastTime(String mCurBlockKey, long timeMillis) {
        // Raw SQL, so a BlockEntity that is already loaded keeps its old update time in memory. An
        // unknown key updates no row.
        mBlockEntityDao.getDatabase().execSQL("update " + "BLOCK_ENTITY" + " set "
                        + BlockEntityDao.Properties.UpdateTime.columnName + " = ? where "
                        + BlockEntityDao.Properties.BlockKey.columnName + " = ?",
                new Object[]{timeMillis, mCurBlockKey});
    }

    /**
     * 删除笔迹命令
     *
     * @param curBlockKey 笔迹所在编码
     * @param clientId    客户端编号
     */
    public TrailsEntity delPhotoTrails(String curBlockKey, String clientId) {

        // Deletes at once every type-1 row of this block with the given client id. It returns a
        // new type-21 command trail for that deletion, which is not saved here, so the caller
        // passes it on or to putTrails.
        if (mNoteEntity != null) {

            TrailsEntity trailsEntity = new TrailsEntity();
            trailsEntity.setUserId(mUserId);
            trailsEntity.setBlock(curBlockKey);
            trailsEntity.setTrailType(21);
            trailsEntity.setStartTime(System.currentTimeMillis());
            trailsEntity.setEndTime(trailsEntity.getStartTime());
            trailsEntity.setExtInfo(clientId);
            mTrailsEntityDao.queryBuilder()
                    .where(TrailsEntityDao.Properties.Block.eq(curBlockKey),
                            TrailsEntityDao.Properties.TrailType.eq(1),
                            TrailsEntityDao.Properties.ExtInfo.eq(clientId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return trailsEntity;
        }
        return null;
    }

    /**
     * 添加图片笔迹
     *
     * @param curBlockKey 块编码
     * @param tag         标识
     * @param x           坐标x
     * @param y           坐标y
     * @param rotate      旋转角度
     */
    public TrailsEntity putPhoto(int trailsCommandType, String curBlockKey,
                                 float x, float y, float width, float height,
                                 int rotate, String tag) {
        // The photo's geometry is stored as the single entry of the trail's point list. It is
        // saved through putTrails before returning, so with asyncSave on it may still be waiting
        // in the queue when the caller gets it.
        if (mNoteEntity != null) {
            TrailsEntity trailsEntity = new TrailsEntity();
            trailsEntity.setUserId(mUserId);
            trailsEntity.setBlock(curBlockKey);
            trailsEntity.setTrailType(trailsCommandType);
            trailsEntity.setStartTime(System.currentTimeMillis());
            trailsEntity.setEndTime(trailsEntity.getStartTime());
            trailsEntity.setExtInfo(tag);

            PhotoEntity entity = new PhotoEntity();
            entity.setWidth(width);
            entity.setHeight(height);
            entity.setX(x);
            entity.setY(y);
            entity.setRotate(rotate);
            trailsEntity.setTrails(Arrays.asList((PointEntity) entity));
            putTrails(trailsEntity);
            return trailsEntity;
        }
        return null;
    }

    public TrailsEntity putPhoto(String curBlockKey, float x, float y,
                                 float width, float height, int rotate,
                                 String tag) {
        // Type 1 is the kind that getTrails and delPhotoTrails group by ExtInfo, so only the
        // newest type-1 row per tag is shown.
        return putPhoto(1, curBlockKey,
                x, y, width, height, rotate, tag);
    }

    /**
     * 插入背景笔迹
     *
     * @param curBlockKey 插入背景的块编码
     * @param tag         背景标识
     */
    public TrailsEntity putBgPhoto(String curBlockKey, String tag) {
        // Type 3 with position, size and rotation all zero, named by its tag; getTrails does not
        // return type-3 rows.
        return putPhoto(3, curBlockKey,
                0, 0, 0, 0, 0, tag);
    }

    /**
     * 填充背景颜色
     */
    public TrailsEntity putBgColor(int color) {
        // Sets no block, start or end time, and unlike the other builders it has no note check.
        // The save still stamps the current note's update time, so setup must have run.
        TrailsEntity trailsEntity = new TrailsEntity();
        trailsEntity.setUserId(mUserId);
        trailsEntity.setColor(color);
        trailsEntity.setTrailType(3);
        putTrails(trailsEntity);
        return trailsEntity;
    }

    /**
     * Builds a command trail stamped now and applies its local effect at once: 2 only refreshes
     * the block's update time, 10 deletes all of the block's trails, 11 deletes its type-1 rows
     * and 13 its type-0 rows. Any other type has no local effect, and the command itself is not
     * saved.
     */
    public TrailsEntity exeCommand(String block, int trailType) {
        if (mNoteEntity != null) {
            TrailsEntity trailsEntity = new TrailsEntity();
            trailsEntity.setUserId(mUserId);
            trailsEntity.setBlock(block);
            trailsEntity.setTrailType(trailType);
            trailsEntity.setColor(0);
            trailsEntity.setStartTime(System.currentTimeMillis());
            trailsEntity.setEndTime(trailsEntity.getStartTime());
            switch (trailType) {
                case 2:
                    updateBlockLastTime(block);
                    break;
                case 10:
                    delBlockTrails(block);
                    break;
                case 11:
                    delBlockTrails(block, 1);
                    break;
                case 13:
                    delBlockTrails(block, 0);
                    break;
                default:
                    break;
            }
            return trailsEntity;
        }
        return null;
    }

    //异步保存
    public void asyncSave(boolean state) {
        // true creates a single-thread executor when there is none or the old one was shut down;
        // putTrails then queues saves, which run one at a time in the order submitted. false stops
        // it, and later saves run on the caller's thread.
        if (state) {
            if (mCacheThreadExecutor == null || mCacheThreadExecutor.isShutdown()) {
                mCacheThreadExecutor = Executors.newSingleThreadExecutor();
            }
        } else {
            if (mCacheThreadExecutor != null) {
                // Queued saves still run; this waits until the last one has been written.
                mCacheThreadExecutor.shutdown();
                try {
                    mCacheThreadExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see it. Queued saves
                    // keep running on their thread after the reference is dropped.
                    Thread.currentThread().interrupt();
                }
                mCacheThreadExecutor = null;
            }
        }
    }

    /**
     * Writes the whole list in one transaction but, unlike the single-trail path, does not touch
     * the note or block update times.
     */
    public void putTrails(List<TrailsEntity> trails) {
        if (trails != null) {
            //数据插入到数据库
            if (mCacheThreadExecutor != null) {
                mCacheThreadExecutor.execute(new SaveTrailsRunnable(trails));
            } else {
                putTrailsHandler(trails);
            }
        }
    }

    /**
     * The queued task holds this same entity object, so changes made to it before the save runs
     * are written too.
     */
    public void putTrails(TrailsEntity trails) {
        if (trails != null) {
            //数据插入到数据库
            if (mCacheThreadExecutor != null) {
                mCacheThreadExecutor.execute(new SaveTrailsRunnable(trails));
            } else {
                putTrailsHandler(trails);
            }
        }
    }

    /**
     * Both handlers are synchronized on this module, so batch and single saves never overlap,
     * whether they run on the executor or are called directly.
     */
    public synchronized void putTrailsHandler(List<TrailsEntity> trails) {
        if (trails != null && trails.size() > 0) {
            //数据插入到数据库
            mTrailsEntityDao.insertInTx(trails);
        }
    }

    /**
     * Saves the trail, then stamps the note in seconds and the block in milliseconds from the same
     * now: now = 12,345 ms gives 12 for the note and 12,345 for the block. A trail with no block
     * matches no block row.
     */
    private synchronized void putTrailsHandler(TrailsEntity trails) {
        if (trails != null) {
            //数据插入到数据库
            mTrailsEntityDao.insert(trails);

            //更新笔记本更新时间
            long now = System.currentTimeMillis();
            mNoteEntity.setUpdateTime((int) (now / 1000));
            mNoteEntityDao.update(mNoteEntity);
            //更新块最后一次修改时间
            updateBlockLastTime(trails.getBlock(), now);
        }
    }

    /**
     * Holds either a list or one trail; run takes the list when it is set, so each task does one
     * kind of save through the module's synchronized handlers.
     */
    private class SaveTrailsRunnable implements Runnable {

        List<TrailsEntity> trailsList;
        TrailsEntity trailsEntity;

        SaveTrailsRunnable(List<TrailsEntity> trails) {
            trailsList = trails;
        }

        SaveTrailsRunnable(TrailsEntity trails) {
            trailsEntity = trails;
        }

        @Override
        public void run() {
            if (trailsList != null) {
                putTrailsHandler(trailsList);
            } else {
                putTrailsHandler(trailsEntity);
            }
        }
    }

    /**
     * Matches the key across all notes; an unknown key gives null, and unique() throws if several
     * rows share the key.
     */
    public BlockEntity getblockByblockKey(String blockKey) {
        return mBlockEntityDao.queryBuilder().where(BlockEntityDao.Properties.BlockKey.eq(blockKey)).unique();
    }

    /**
     * Writes every field of the given block. mBlockIndex is left as it is, so a new page number
     * changes the order only after initBlock() runs again for T9A or T9W.
     */
    public void updateBlockPage(BlockEntity blockEntity) {
        mBlockEntityDao.update(blockEntity);
    }

}
