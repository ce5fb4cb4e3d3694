/*
 * Uploads images to Alibaba Cloud OSS and reports each outcome through the abstract
 * uploadCallback, which subclasses implement. Each upload call builds a fresh client whose
 * credential provider fetches temporary credentials from the app server. It then starts one
 * asynchronous put per list element under a random md5 name in the bus-circle bucket. Results can
 * arrive in any order, so the element's index, not the call order, ties each URL or null to its
 * element. An empty list starts no uploads and produces no callbacks.
 */
package com.lordero.bus.utils;

import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.AliAuthRes;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.OkHttpManager;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 阿里云的上传工具类
 */

public abstract class OssUploadUtils {
    /**
     * Used both to build the client and to compose the returned URLs, so changing it changes both.
     */
    private final String END_POINT = "oss-cn-hangzhou.aliyuncs.com";

    private OSS getOss() {
        // The SDK calls this when it needs credentials. It returns null unless the server reports
        // success with code 101 and non-empty data, which is parsed into the four STS fields.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                Result result = new OkHttpManager().getSync("http://busapp.example:8182/msgj/findAliAuthRes");
                if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
                    if (!StringUtils.isEmpty(result.getData())) {
                        String data = result.getData();
                        AliAuthRes res = new Gson().fromJson(data, AliAuthRes.class);
                        String accessKeyId = res.getAccessKeyId();
                        String expiration = res.getExpiration();
                        String accessKeySecret = res.getAccessKeySecret();
                        String securityToken = res.getSecurityToken();
                        return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                    }
                    return null;
                }
                return null;
            }
        };
        ClientConfiguration configuration = new ClientConfiguration();
        // Requests get 20-second connect and socket timeouts, at most 9 run at once, and a failed
        // request is retried up to 2 times.
        configuration.setConnectionTimeout(20 * 1000);
        configuration.setSocketTimeout(20 * 1000);
        configuration.setMaxConcurrentRequest(9);
        configuration.setMaxErrorRetry(2);
        return new OSSClient(BusApp.mContext.getApplicationContext(), END_POINT, credentialProvider, configuration);
    }


    /**
     * 处理uri资源
     */
    public void uploadImgUri(List<Uri> list) {
        OSS oss = getOss();
        for (int i = 0; i < list.size(); i++) {
            // The loop variable is copied to a final local so each callback reports its own
            // element's position.
            final int index = i;
            oss.asyncPutObject(getPutObjectRequest(list.get(i)), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Joins the bucket, the endpoint and the object key into a plain http URL:
                    // bucket bus-circle and key abc.jpg give host bus-circle, then the endpoint,
                    // then the path /abc.jpg.
                    String url = "http://" + request.getBucketName() + "." + END_POINT + "/" + request.getObjectKey();
                    uploadCallback(url, index);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // A failure is reported as a null URL with the same index, so the subclass can
                    // tell it apart from a success.
                    uploadCallback(null, index);
                }
            });
        }
    }

    /**
     * 处理File资源
     */
    public void uploadImgFile(List<File> list) {
        OSS oss = getOss();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            // Follows the same flow as uploadImgUri, but a File needs no path lookup.
            oss.asyncPutObject(getPutObjectRequest(list.get(i)), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    String url = "http://" + request.getBucketName() + "." + END_POINT + "/" + request.getObjectKey();
                    uploadCallback(url, index);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    uploadCallback(null, index);
                }
            });
        }
    }

    /**
     * 获取PutObjectRequest对象
     *
     * @param uri 文件uri
     */
    public PutObjectRequest getPutObjectRequest(Uri uri) {
        // The Uri is first resolved to a file path, and the File overload then names the object.
        String path = Tools.getPathForUri(BusApp.mContext, uri);

        return getPutObjectRequest(new File(path));
    }

    /**
     * 获取PutObjectRequest对象
     *
     * @param file 文件
     */
    public PutObjectRequest getPutObjectRequest(File file) {
        String path = file.getAbsolutePath();
        //用随机UUID的md5作为文件名，防止阿里云OSS上传同名文件被替换
        String uuid = UUID.randomUUID().toString();
        String fileName = file.getName();
        // The extension starts at the last dot, so photo.v2.jpg keeps .jpg, while README gets no
        // extension.
        String substring = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
        String name = Tools.md5(uuid) + substring;
        return new PutObjectRequest("bus-circle", name, path);
    }

    /**
     * Invoked from the SDK's completion callbacks with the public URL, or null on failure, and the
     * element's list index.
     */
    public abstract void uploadCallback(String url, int index);
}
