package com.brivelor.cloud.storage.resumabletransfer.impl;

/**
 * Per-uploader place for pending chunk requests. Chunks are sent one after another on the
 * transfer's own thread, so there is nothing to hold.
 */
class UploadFutureExecutor {
}
