package com.norralix.primavera2018.qas;

import android.os.Parcel;

import com.norralix.primavera2018.qasNew.QA;

/**
 * A question as the "qanative" table and the Q&A lists hold it: a QA. It has its own CREATOR so
 * that lists passed as Parcelables come back as QANative.
 */
public class QANative extends QA {

    public QANative() { }

    protected QANative(Parcel in) {
        super(in);
    }

    public static final Creator<QANative> CREATOR = new Creator<QANative>() {
        @Override
        public QANative createFromParcel(Parcel in) {
            return new QANative(in);
        }

        @Override
        public QANative[] newArray(int size) {
            return new QANative[size];
        }
    };
}
