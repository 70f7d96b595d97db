package cn.com.pelnofen.faceservice;

parcelable FaceRect;
