/*
 * Uploads local files to an OSS bucket one after another on the calling thread and reports an
 * address for each. getOss builds a client whose credential provider fetches temporary credentials
 * from the app's server through OkHttp. uploadAppEndSource then loops over the paths, names each
 * object through getPutObjectRequest and records either the public http address or null. A failed
 * upload does not stop the loop, so the result has one entry per input path, in input order.
 */
package com.lordero.bus.utils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.HttpProtocol;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.Gson;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.AliAuthRes;
import com.lordero.bus.entity.OSSUploadInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.OkHttpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 阿里云OSS上传工具类(同步上传, 需在子线程调用)
 */
public class OSSUploadUtils {
    private static final String END_POINT = "oss-cn-hangzhou.aliyuncs.com";
    private static final String BUCKET_NAME = "bus-circle";
    private static final String STS_AUTH_URL = "http://busapp.example:8182/msgj/findAliAuthRes";

    private OSS getOss() {
        // The SDK calls this provider when it needs credentials; a response is accepted only with
        // SUCCESS status, code 101 and non-empty data, which is decoded from JSON into the token
        // fields; otherwise the ClientException makes putObject fail.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                Result result = new OkHttpManager().getSync(STS_AUTH_URL);
                if (result != null && result.getStatus() == Constants.SUCCESS && result.getCode() == 101
                        && !StringUtils.isEmpty(result.getData())) {
                    AliAuthRes res = new Gson().fromJson(result.getData(), AliAuthRes.class);
                    return new OSSFederationToken(res.getAccessKeyId(), res.getAccessKeySecret(),
                            res.getSecurityToken(), res.getExpiration());
                }
                throw new ClientException("获取OSS临时授权失败!");
            }
        };
        // Both connect and socket timeouts are 20 seconds, with up to 9 concurrent requests and 2
        // retries after an error.
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(20 * 1000);
        configuration.setSocketTimeout(20 * 1000);
        configuration.setMaxConcurrentRequest(9);
        configuration.setMaxErrorRetry(2);
        // 与上传后返回的图片地址一样走 http
        configuration.setHttpProtocol(HttpProtocol.HTTP);
        return new OSSClient(BusApp.mContext.getApplicationContext(), END_POINT, credentialProvider, configuration);
    }

    /**
     * 依次上传本地文件
     *
     * @param localPaths 本地文件路径
     * @return 每个文件一条: sort为文件在列表中的位置, url为上传后的地址(上传失败为null)
     */
    public List<OSSUploadInfo> uploadAppEndSource(List<String> localPaths) {
        List<OSSUploadInfo> list = new ArrayList<>();
        if (localPaths == null || localPaths.isEmpty()) {
            return list;
        }
        // One client, and so one credential provider, is built per call and shared by every file
        // in the list.
        OSS oss = getOss();
        for (int i = 0; i < localPaths.size(); i++) {
            String url = null;
            try {
                PutObjectRequest request = getPutObjectRequest(localPaths.get(i));
                oss.putObject(request);
                // The address is assembled as bucket.endpoint/objectKey; because it comes after
                // putObject, url stays null whenever the upload throws.
                url = "http://" + request.getBucketName() + "." + END_POINT + "/" + request.getObjectKey();
            } catch (Exception e) {
                UIHelper.log("OSS上传失败:" + e.getMessage());
            }
            // The loop index is stored as the sort value so callers can match each result back to
            // its position in localPaths.
            list.add(new OSSUploadInfo(i, url));
        }
        return list;
    }

    /**
     * 获取PutObjectRequest对象: 用随机UUID的md5作为文件名，防止阿里云OSS上传同名文件被替换
     *
     * @param path 文件路径
     */
    private PutObjectRequest getPutObjectRequest(String path) {
        String uuid = UUID.randomUUID().toString();
        // The extension is kept only when the last dot comes after the last slash: "/a/b.jpg"
        // gives ".jpg", while "/a.dir/photo" gives "" because that dot belongs to a directory
        // name.
        int dot = path.lastIndexOf(".");
        String suffix = dot > path.lastIndexOf("/") && dot >= 0 ? path.substring(dot) : "";
        String name = Tools.md5(uuid) + suffix;
        return new PutObjectRequest(BUCKET_NAME, name, path);
    }
}
