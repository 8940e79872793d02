/*
 * Decides whether the device is inside any box in a list of geographic fences. start listens for
 * passive location results and loads fence data from a local file, downloading it first when the
 * file is absent or fails its md5 check. With loadOnStart, the initial file is instead a list of
 * cached fences, each naming its own fence file. The first location inside one of them selects
 * that file, which is then loaded as the real fence list. Location checks run on the strategy's
 * timer, and a change of state notifies the manager.
 */
package com.amap.icecream.gather.core.strategy;

import com.amap.icecream.gather.core.callback.GatherCallback;
import com.amap.icecream.gather.util.DownloadManager;
import com.amap.icecream.gather.util.IoUtils;
import com.amap.icecream.gather.util.Md5Util;
import com.amap.location.support.AppHub;
import com.amap.location.support.log.Logger;
import com.amap.location.support.model.location.ScanRequest;
import com.amap.location.support.module.scan.ScanTask;
import com.amap.location.support.network.GatewayRequest;
import com.amap.location.support.task.Job;
import com.amap.location.support.util.FileUtil;
import com.amap.location.support.util.LocationFormatter;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 地理围栏判断策略，判断当前位置是否在指定围栏内
 */
public class FenceStrategy extends GatherStrategy {

    // log日志采集围栏位置
    private List<FenceArea> fences = new CopyOnWriteArrayList<>();
    // cache日志采集围栏位置
    private List<FenceArea> cachedFences = new CopyOnWriteArrayList<>();

    /**
     * The cached fence that contained a location; once it is set, location results go to fence
     * matching instead of cached-fence lookup.
     */
    private FenceArea currentFence;
    // 是否先加载cache围栏列表
    private boolean loadOnStart;
    // 配置中的默认围栏
    private FenceArea initialFence;

    public FenceStrategy(Job scheduler, GatherCallback callback, boolean loadOnStart, FenceArea initialFence) {
        super(scheduler, callback);
        this.loadOnStart = loadOnStart;
        this.initialFence = initialFence;
    }

    @Override
    public void start() {
        // Results arrive on handler and are then posted to timer in handle.
        AppHub.getModules().getLocationModule().addPassiveScanTask(fenceListener, handler);
        // With loadOnStart the initial file is parsed as cached fences; otherwise it is parsed
        // directly as fences.
        if(loadOnStart) {
            loadFence(initialFence, true);
        }else{
            loadFence(initialFence, false);
        }
    }

    @Override
    public void stop() {
        AppHub.getModules().getLocationModule().removePassiveScanTask(fenceListener);
    }

    @Override
    public boolean isActive() {
        return state == 1;
    }

    /**
     * 监听定位结果
     * 需要cache围栏且尚未确定时 -> 查找所在的cache围栏，找到则加载其log围栏
     * 否则 -> 判断是否在任意log围栏内，在则 state = 1，不在则 state = 0
     */
    private ScanTask fenceListener = new ScanTask("FenceStgy") {
        @Override
        public void handle(final ScanRequest result) {
            if (result == null) {
                return;
            }
            // If timer is null the result is dropped.
            if (timer != null) {
                timer.submit(new Runnable() {
                    @Override
                    public void run() {
                        // While no cached fence has been found, state is not updated, so isActive
                        // stays false. A location outside every cached fence, or one that arrives
                        // before the cached list has loaded, leaves currentFence null, and the
                        // next result tries again.
                        if (loadOnStart && currentFence == null) {
                            currentFence = findCachedFence(result);
                            if (currentFence != null) {
                                loadFence(currentFence, false);
                            }
                        } else {
                            // Only transitions call back; the same state twice in a row stays
                            // quiet.
                            state = matchesFence(result) ? 1 : 0;
                            if (lastState != state) {
                                callback.onChange();
                            }
                            lastState = state;
                        }
                    }
                });
            }
        }

        @Override
        public void process(String provider) {
        }

        @Override
        public void processWithPriority(String provider, int status) {
        }

        @Override
        public void cancel(String provider) {
        }
    };

    /**
     * An empty fences list, for instance before the fence file has loaded, gives false and so
     * state 0.
     */
    private boolean matchesFence(ScanRequest result) {
        for (FenceArea fence : fences) {
            if (fence.contains(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first cached fence containing the location, in load order.
     */
    private FenceArea findCachedFence(ScanRequest result) {
        for (FenceArea fence : cachedFences) {
            if (fence.contains(result)) {
                return fence;
            }
        }
        return null;
    }

    /**
     * 本地文件存在且md5一致则直接加载围栏数据，
     * 否则按url下载，下载成功且md5一致后再加载
     */
    private void loadFence(FenceArea file, boolean loadCache) {
        // A null fence, such as a null initialFence passed to start, loads nothing.
        if (file == null) {
            return;
        }
        try {
            String filePath = FileUtil.getLogDir() + File.separator + "";
            File fileDir = new File(filePath);
            boolean downloadFence;
            if (fileDir.exists() || fileDir.mkdir()) {
                File fencesFile = new File(filePath + file.fileName);
                // A local file is used only when its md5 matches the fence's md5; otherwise a
                // download to the same path is requested.
                if (fencesFile.exists() && Md5Util.checkFileMd5(fencesFile, file.md5)) {
                    downloadFence = false;
                    if (loadCache) {
                        loadCachedFences(IoUtils.readFile(fencesFile));
                    } else {
                        loadFences(IoUtils.readFile(fencesFile));
                    }
                } else {
                    downloadFence = true;
                }
                // With an empty url nothing is downloaded, and no list is loaded from this file.
                if (downloadFence && !LocationFormatter.isEmpty(file.url)) {
                    final String filePa = fencesFile.getAbsolutePath();
                    GatewayRequest request = new GatewayRequest();
                    request.url = file.url;
                    DownloadManager.getInstance().download(request, filePa, new DownloadManager.Callback() {
                        @Override
                        public void onResult(int resultCode, int responseCode, Throwable throwable) {
                            // resultCode 1 is taken as success; the downloaded file is still
                            // md5-checked and is ignored on a mismatch.
                            if (resultCode == 1) {
                                if (Md5Util.checkFileMd5(fencesFile, file.md5)) {
                                    if (loadCache) {
                                        String data = IoUtils.readFile(fencesFile);
                                        loadCachedFences(data);
                                    } else {
                                        String data = IoUtils.readFile(fencesFile);
                                        loadFences(data);
                                    }
                                }
                            }else{
                                // A failed download of the cached list sets state to 0 without
                                // calling back; a failed fence-file download leaves state as it
                                // was.
                                if(loadCache){
                                    state = 0;
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception, such as a read failure, is logged; fences already added to the lists
            // stay there.
            Logger.error("ice_gather", "" + e);
        }

    }

    /**
     * 解析log围栏数据写入fences
     */
    private void loadFences(String data) {
        JSONArray jsonArray;
        try {
            // Expects an array of objects that each carry a "fence" string; entries are appended,
            // so fences loaded earlier are kept.
            jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                // The cast throws if an element is not a JSONObject, and the catch below handles
                // it.
                JSONObject object = (JSONObject) jsonArray.get(i);
                String fence = object.optString("fence", "");
                FenceArea area = FenceArea.parse(fence);
                // The first entry that fails to parse ends the load; entries before it stay in
                // fences and the rest are skipped.
                if (area == null) {
                    return;
                }
                fences.add(area);
            }
        } catch (Exception e) {
            Logger.error("ice_gather", "load fence error " + e);
        }
    }


    /**
     * 解析cache围栏数据写入cachedFences
     */
    private boolean loadCachedFences(String data) {
        // Unlike loadFences, this skips an entry that fails to parse and still loads the rest. It
        // returns false only when an exception is thrown, for example on invalid JSON.
        try {
            JSONArray jsonArray = new JSONArray(data);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject fenceStr = (JSONObject) jsonArray.opt(i);
                    if (fenceStr != null) {
                        // 获取围栏经纬度范围
                        String encryptStr = fenceStr.optString("", "");
                        FenceArea area = FenceArea.parse(encryptStr);
                        if (area != null) {
                            area.md5 = fenceStr.optString("");
                            area.url = fenceStr.optString("url");
                            area.fileName = fenceStr.optString("");
                            //将围栏加入列表
                            cachedFences.add(area);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logger.reportError(e);
        }
        return false;
    }

}
