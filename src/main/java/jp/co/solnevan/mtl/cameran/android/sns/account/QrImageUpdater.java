package jp.co.solnevan.mtl.cameran.android.sns.account;

/**
 * Runs on the handler thread after QrCodeGenerator has filled owner.qrBitmap: it shows that bitmap
 * in the owner's current qrImageView and clears the progress that generateQrCode started.
 */
class QrImageUpdater implements Runnable {
    final QrCodeGenerator generator;

    QrImageUpdater(QrCodeGenerator generator) {
        this.generator = generator;
    }

    @Override
    public void run() {
        generator.owner.qrImageView.setImageBitmap(generator.owner.qrBitmap);
        generator.activity.clearProgress();
    }
}
