package app.barcode;

/**
 * The barcode formats a profile tile can ask the barcode viewer for, by the writer's format names.
 */
public enum BarcodeType {
    QR_CODE,
    CODE_39
}
