package cn.com.pelnofen.faceservice;

import cn.com.pelnofen.faceservice.UserInfo;

/** The face service hands each comparison result back to the client through this. */
interface IFaceAuthServiceCallback {
    void onCompareResult(in UserInfo objUserInfo);
}
