/*
 * Models one timeline post, with its photos, author account, counts, mention data and an ad flag,
 * and copies it through a Parcel in matching field order. Static helpers work on lists of posts.
 * createAdDto makes an ad placeholder keyed to the last post's identifier. diff keeps only
 * incoming posts whose numeric identifier, from getIdentifierLong, is greater than that of the
 * first existing post. getPhotoImageURL picks which photo entry to show.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.dto.ApiSnsMentionUser;
import jp.co.solnevan.mtl.cameran.android.util.CollectionUtil;
import jp.co.solnevan.mtl.cameran.android.util.LinkRange;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Timelines API Response Dto : one post
 * 
 */
public class ApiResponseSnsTimelinesPostsDto extends ApiResponseDto {

    public String identifier; // String : Identifier.
    public String created;
    public ArrayList<String> photos; // Photos. 1.Thumbnail, 2.Main
    public ApiResponseSnsAccountsAccountDto user; // Post user Info.
    public String text; // String : Text comment of post.
    public Integer likeCount; // int : Like count.
    public Integer commentsCount;
    public Integer viewCount;
    public String myLike; // String : Show whether login user "like" this feed.

    public String mentionText; // “@ユーザ名”部分にリンクタグを張ったテキスト
    public List<ApiSnsMentionUser> mentionUsers; // text内のmentionデータ
    
    public Integer postWidth;
    public Integer postHeight;
    public Integer postAspectId;
    public String shareURL;

    /**
     * isAd travels as one byte, 1 or 0. userPositions is not written to the parcel, so a rebuilt
     * post has it null.
     */
    public boolean isAd;
    public SparseArray<LinkRange> userPositions; // text内@ユーザの位置

    public ApiResponseSnsTimelinesPostsDto() {
        super();
    }

    public ApiResponseSnsTimelinesPostsDto(Parcel source) {
        super();
        identifier = source.readString();
        created = source.readString();
        photos = source.createStringArrayList();
        user = source.readParcelable(ApiResponseSnsAccountsAccountDto.class.getClassLoader());
        text = source.readString();
        // These are read as boxed values, so a null count written by writeValue comes back as null.
        likeCount = (Integer) source.readValue(Integer.class.getClassLoader());
        commentsCount = (Integer) source.readValue(Integer.class.getClassLoader());
        viewCount = (Integer) source.readValue(Integer.class.getClassLoader());
        myLike = source.readString();
        postWidth = (Integer) source.readValue(Integer.class.getClassLoader());
        postHeight = (Integer) source.readValue(Integer.class.getClassLoader());
        postAspectId = (Integer) source.readValue(Integer.class.getClassLoader());
        mentionText = source.readString();
        mentionUsers = source.createTypedArrayList(ApiSnsMentionUser.CREATOR);
        shareURL = source.readString();
        isAd = source.readByte() != 0;
    }
    
    /**
     * 文字列の数字からLongに変換
     * @return
     */
    public long getIdentifierLong(){
    	// Parses identifier as a decimal long and falls back to -1 when parsing fails, including
    	// when identifier is null. For example, "42" gives 42 and "abc" gives -1.
    	long iLong = -1;
    	try {
    		iLong = Long.valueOf(identifier);
    	} catch (Exception e) {
    	};
    	return iLong;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(created);
        dest.writeStringList(photos);
        dest.writeParcelable(user, flags);
        dest.writeString(text);
        dest.writeValue(likeCount);
        dest.writeValue(commentsCount);
        dest.writeValue(viewCount);
        dest.writeString(myLike);
        dest.writeValue(postWidth);
        dest.writeValue(postHeight);
        dest.writeValue(postAspectId);
        dest.writeString(mentionText);
        dest.writeTypedList(mentionUsers);
        dest.writeString(shareURL);
        dest.writeByte((byte) (isAd ? 1 : 0));
    }

    public static final Parcelable.Creator<ApiResponseSnsTimelinesPostsDto> CREATOR = new Parcelable.Creator<ApiResponseSnsTimelinesPostsDto>() {
        @Override
        public ApiResponseSnsTimelinesPostsDto createFromParcel(Parcel source) {
            return new ApiResponseSnsTimelinesPostsDto(source);
        }

        @Override
        public ApiResponseSnsTimelinesPostsDto[] newArray(int size) {
            return new ApiResponseSnsTimelinesPostsDto[size];
        }
    };

    public static ApiResponseSnsTimelinesPostsDto createAdDto(List<ApiResponseSnsTimelinesPostsDto> dtoList) {
        // Builds a post with no content and isAd set, which marks a place for an ad in a list.
        ApiResponseSnsTimelinesPostsDto api = new ApiResponseSnsTimelinesPostsDto();
        api.isAd = true;
        
        // When the list has posts, the placeholder borrows the last one's identifier, so for ids
        // 30, 20 and 10 it gets "10". Otherwise identifier stays null.
        if(!CollectionUtil.isEmpty(dtoList)){
        	api.identifier = dtoList.get(dtoList.size()-1).identifier;
        }
        
        return api;
    }

    /**
     * 差分のリストを取得
     * @param dtoList
     * @param newDtoList
     * @return
     */
    public static List<ApiResponseSnsTimelinesPostsDto> diff(List<ApiResponseSnsTimelinesPostsDto> dtoList, List<ApiResponseSnsTimelinesPostsDto> newDtoList){
    	List<ApiResponseSnsTimelinesPostsDto> dtos = new ArrayList<ApiResponseSnsTimelinesPostsDto>();
    	// dtoList must hold at least one post, since get(0) throws on an empty list. Its first
    	// post is taken as the newest one already held.
    	long newestId = dtoList.get(0).getIdentifierLong();

    	for (ApiResponseSnsTimelinesPostsDto newDto : newDtoList) {
        	// Keeps only posts whose id is strictly greater. With newestId 120 and incoming ids
        	// 125, 120 and 118, only 125 is returned, in input order. Unparsable incoming ids
        	// become -1 and are kept only when newestId is below -1.
        	if(newDto.getIdentifierLong() > newestId){
        		dtos.add(newDto);
        	}
        }
    	return dtos;
    }
    
    /**
     * 画像URLを取得
     * @return
     */
    public String getPhotoImageURL(){
    	// An empty photo list gives null instead of an index error.
    	if(CollectionUtil.isEmpty(photos)){
    		return null;
    	}
    	// With exactly two photos the second is returned; with one, or with three or more, the
    	// first is returned. For ["thumb", "main"] the result is "main".
    	return photos.get(photos.size() == 2 ? 1 : 0);
    }
}
