/*
 * Backs a list of suggested accounts to follow, each row showing an icon, a name and a toggle.
 * Every candidate enters through addCandidate, which appends a FollowCandidateState (checked by
 * default) to selections and the DTO to the inherited item list, so both lists share indices.
 * inflateView links the row at a position to the state at that position through the toggle's tag,
 * and onCheckedChanged writes toggle changes back into that state. Callers read the outcome
 * afterwards with getCheckedItems.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserItemDto;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;

public class FollowCandidateAdapter extends FooterLoadAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * inflaterオブジェクト
     */
    private LayoutInflater inflater = null;

    /**
     * 画像の表示設定オプション
     */
    private DisplayImageOptions imageOptions;

    /**
     * Holds the follow choice for each candidate, kept parallel to the adapter items: index i here
     * belongs to getItem(i) only while items are added solely through addCandidate.
     */
    private List<FollowCandidateState> selections = new ArrayList<>();

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param resource リソースID
     */
    public FollowCandidateAdapter(Context context, int resource, boolean loadable) {
        super(context, resource, null, false, loadable);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions = ImageDisplayHelper.createRoundedOptions();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View inflateView(int position, View convertView, ViewGroup parent) {
        FollowCandidateViewHolder holder = null;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.sns_follow_candidate_row, null);
            holder = new FollowCandidateViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.user_status_icon_imageview);
            holder.nameView = (TextView) convertView.findViewById(R.id.sns_official_row_username_textview);
            holder.followToggle = (ToggleButton) convertView.findViewById(R.id.user_status_follow_state_view);
            convertView.setTag(holder);
        } else {
            holder = (FollowCandidateViewHolder) convertView.getTag();
        }

        ApiResponseSnsFollowCandidateUserItemDto item = (ApiResponseSnsFollowCandidateUserItemDto) getItem(position);

        holder.iconView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(item.iconFile, holder.iconView, imageOptions);

        holder.nameView.setText(item.displayName);

        holder.followToggle.setOnCheckedChangeListener(this);
        // The tag must point at this position's state before setChecked runs, because setChecked
        // can fire onCheckedChanged, which writes into whatever state the tag holds; otherwise a
        // recycled toggle would overwrite the previous row's choice.
        holder.followToggle.setTag(selections.get(position));
        holder.followToggle.setChecked(selections.get(position).checked);

        return convertView;
    }

    /**
     * Returns a new list of the states whose checked flag equals the argument, in insertion order;
     * passing false gives the deselected ones, and the list is empty when none match.
     */
    public List<FollowCandidateState> getCheckedItems(boolean checked) {
        List<FollowCandidateState> result = new ArrayList<>();
        for (FollowCandidateState item : selections) {
            if (item.checked == checked) {
                result.add(item);
            }
        }
        return result;
    }

    public void addCandidate(ApiResponseSnsFollowCandidateUserItemDto candidate) {
        FollowCandidateState state = new FollowCandidateState();
        state.identifier = candidate.identifier;
        // Candidates start selected, so getCheckedItems(true) returns all of them until the user
        // turns toggles off.
        state.checked = true;
        state.candidateType = candidate.candidateType;
        selections.add(state);
        super.add(candidate);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FollowCandidateState state = (FollowCandidateState) buttonView.getTag();
        state.checked = isChecked;
        buttonView.setTag(state);
    }
}
