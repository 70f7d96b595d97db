package cn.com.pelnofen.faceservice;

parcelable UserInfo;
