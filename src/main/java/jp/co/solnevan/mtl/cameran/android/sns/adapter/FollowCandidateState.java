/*
 * Mutable follow choice for one candidate, copied from its DTO.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

public class FollowCandidateState {

    public String identifier;
    public boolean checked;
    public int candidateType;

}
