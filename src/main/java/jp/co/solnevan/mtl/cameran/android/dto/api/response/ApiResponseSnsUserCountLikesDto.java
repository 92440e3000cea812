package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * User like counts API Response Dto
 * 
 */
public class ApiResponseSnsUserCountLikesDto extends ApiResponseDto {
	
	/** カメコイセグメント診断TOP */
	public String celebSegmentAll;
	
	/** ドンっと構える系カメコイ */
	public String celebSegment000;
	
	/** カワユイ系カメコイ */
	public String celebSegment001;
	
	/** クール系カメコイ */
	public String celebSegment002;
	
	/** 旬・トレンド系カメコイ */
	public String celebSegment003;
	
	/** オリジナル系カメコイ */
	public String celebSegment004;
	
	/** ワンチャン系カメコイ（アイドル） */
	public String celebSegment005;
	
}
