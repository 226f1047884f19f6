/*
 * Holds the details of one shown ad as a Serializable bean: 21 private fields, each with a preset
 * default and a get/set pair, plus a constructor that fills all of them at once. The no-argument
 * constructor keeps every default, so a caller can build an instance and set only the fields it
 * knows. No method checks or converts its input. Whatever is passed is stored as is, including
 * null for object fields.
 */
package com.rennotra.master;

import java.io.Serializable;

public class AdInfo implements Serializable {
    /**
     * Defaults to -1, unlike the other int fields, which start at 0 or 1. A reader sees -1 until a
     * setter or the full constructor replaces it.
     */
    private int mNetworkFirmId = -1;
    private String mAdsourceId = "";
    private int mAdsourceIndex = -1;
    /**
     * A primitive double, so it can never be null, whereas mPublisherRevenue below is a boxed
     * Double.
     */
    private double mEcpm = 0;
    /**
     * Stored as an int, not a boolean. It starts at 0, and the setter accepts any int.
     */
    private int mIsHBAdsource = 0;
    private String mShowId = "";
    /**
     * Boxed Double that starts at 0.0, but the constructor or setter can make it null. A caller
     * that unboxes it, e.g. double r = getmPublisherRevenue(), would then throw
     * NullPointerException.
     */
    private Double mPublisherRevenue = 0.0;
    private String mCurrency = "";

    private String mCountry = "";
    private String mTopOnPlacementId = "";
    private String mTopOnAdFormat = "";
    /**
     * One of only two String fields with a non-empty default; the other is mAdNetworkType.
     */
    private String mEcpmPrecision = "publisher_defined";
    private String mAdNetworkType = "Network";
    private String mNetworkPlacementId = "";
    /**
     * Starts at 1, while mSegmentId and mScenarioRewardNumber start at 0.
     */
    private int mEcpmLevel = 1;
    private int mSegmentId = 0;
    private String mScenarioId = "";
    private String mScenarioRewardName = "";
    private int mScenarioRewardNumber = 0;
    private String mSubChannel = "";
    private  String mChannel = "";

    /**
     * Leaves every field at the defaults declared above.
     */
    public AdInfo(){

    }

    /**
     * Arguments map to fields one to one, in declaration order, and nothing is defaulted here.
     * Passing null for a String such as mEcpmPrecision replaces its non-empty default with null.
     */
    public AdInfo(int mNetworkFirmId, String mAdsourceId, int mAdsourceIndex,
                  double mEcpm, int mIsHBAdsource, String mShowId, Double mPublisherRevenue,
                  String mCurrency, String mCountry,String mTopOnPlacementId,
                  String mTopOnAdFormat, String mEcpmPrecision, String mAdNetworkType,
                  String mNetworkPlacementId, int mEcpmLevel, int mSegmentId,
                  String mScenarioId, String mScenarioRewardName, int mScenarioRewardNumber,
                  String mSubChannel, String mChannel) {
        this.mNetworkFirmId = mNetworkFirmId;
        this.mAdsourceId = mAdsourceId;
        this.mAdsourceIndex = mAdsourceIndex;
        this.mEcpm = mEcpm;
        this.mIsHBAdsource = mIsHBAdsource;
        this.mShowId = mShowId;
        this.mPublisherRevenue = mPublisherRevenue;
        this.mCurrency = mCurrency;
        this.mCountry = mCountry;
        this.mTopOnPlacementId = mTopOnPlacementId;
        this.mTopOnAdFormat = mTopOnAdFormat;
        this.mEcpmPrecision = mEcpmPrecision;
        this.mAdNetworkType = mAdNetworkType;
        this.mNetworkPlacementId = mNetworkPlacementId;
        this.mEcpmLevel = mEcpmLevel;
        this.mSegmentId = mSegmentId;
        this.mScenarioId = mScenarioId;
        this.mScenarioRewardName = mScenarioRewardName;
        this.mScenarioRewardNumber = mScenarioRewardNumber;
        this.mSubChannel = mSubChannel;
        this.mChannel = mChannel;
    }


    public int getmNetworkFirmId() {
        return mNetworkFirmId;
    }

    public void setmNetworkFirmId(int mNetworkFirmId) {
        this.mNetworkFirmId = mNetworkFirmId;
    }

    public String getmAdsourceId() {
        return mAdsourceId;
    }

    public void setmAdsourceId(String mAdsourceId) {
        this.mAdsourceId = mAdsourceId;
    }

    public int getmAdsourceIndex() {
        return mAdsourceIndex;
    }

    public void setmAdsourceIndex(int mAdsourceIndex) {
        this.mAdsourceIndex = mAdsourceIndex;
    }

    public double getmEcpm() {
        return mEcpm;
    }

    public void setmEcpm(double mEcpm) {
        this.mEcpm = mEcpm;
    }

    public int getmIsHBAdsource() {
        return mIsHBAdsource;
    }

    public void setmIsHBAdsource(int mIsHBAdsource) {
        this.mIsHBAdsource = mIsHBAdsource;
    }

    public String getmShowId() {
        return mShowId;
    }

    public void setmShowId(String mShowId) {
        this.mShowId = mShowId;
    }

    /**
     * Returns the stored reference, which is null if a null was set.
     */
    public Double getmPublisherRevenue() {
        return mPublisherRevenue;
    }

    public void setmPublisherRevenue(Double mPublisherRevenue) {
        this.mPublisherRevenue = mPublisherRevenue;
    }

    public String getmCurrency() {
        return mCurrency;
    }

    public void setmCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }


    public String getmCountry() {
        return mCountry;
    }

    public void setmCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getmTopOnPlacementId() {
        return mTopOnPlacementId;
    }

    public void setmTopOnPlacementId(String mTopOnPlacementId) {
        this.mTopOnPlacementId = mTopOnPlacementId;
    }

    public String getmTopOnAdFormat() {
        return mTopOnAdFormat;
    }

    public void setmTopOnAdFormat(String mTopOnAdFormat) {
        this.mTopOnAdFormat = mTopOnAdFormat;
    }

    public String getmEcpmPrecision() {
        return mEcpmPrecision;
    }

    /**
     * Overwrites the publisher_defined default without checking the value.
     */
    public void setmEcpmPrecision(String mEcpmPrecision) {
        this.mEcpmPrecision = mEcpmPrecision;
    }

    public String getmAdNetworkType() {
        return mAdNetworkType;
    }

    public void setmAdNetworkType(String mAdNetworkType) {
        this.mAdNetworkType = mAdNetworkType;
    }

    public String getmNetworkPlacementId() {
        return mNetworkPlacementId;
    }

    public void setmNetworkPlacementId(String mNetworkPlacementId) {
        this.mNetworkPlacementId = mNetworkPlacementId;
    }

    public int getmEcpmLevel() {
        return mEcpmLevel;
    }

    public void setmEcpmLevel(int mEcpmLevel) {
        this.mEcpmLevel = mEcpmLevel;
    }

    public int getmSegmentId() {
        return mSegmentId;
    }

    public void setmSegmentId(int mSegmentId) {
        this.mSegmentId = mSegmentId;
    }

    public String getmScenarioId() {
        return mScenarioId;
    }

    public void setmScenarioId(String mScenarioId) {
        this.mScenarioId = mScenarioId;
    }

    public String getmScenarioRewardName() {
        return mScenarioRewardName;
    }

    public void setmScenarioRewardName(String mScenarioRewardName) {
        this.mScenarioRewardName = mScenarioRewardName;
    }

    public int getmScenarioRewardNumber() {
        return mScenarioRewardNumber;
    }

    public void setmScenarioRewardNumber(int mScenarioRewardNumber) {
        this.mScenarioRewardNumber = mScenarioRewardNumber;
    }

    public String getmSubChannel() {
        return mSubChannel;
    }

    public void setmSubChannel(String mSubChannel) {
        this.mSubChannel = mSubChannel;
    }

    public String getmChannel() {
        return mChannel;
    }

    /**
     * Like every setter here, stores the argument directly, so a null channel stays null rather
     * than going back to the empty default.
     */
    public void setmChannel(String mChannel) {
        this.mChannel = mChannel;
    }
}
