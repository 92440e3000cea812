package jp.co.solnevan.mtl.cameran.common.android.dto;

/**
 * Result of a share to Facebook, Twitter or mixi: status (1 on success, other values name the
 * failure) and a message.
 */
public class SnsResponseShareDto {

    public int status;
    public String message;

    public SnsResponseShareDto(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
