package cn.dallevan.downloadlib.logic;

/**
 * Buffers of the download workers.
 */
final class DataBuffer {
    static final int BLOCK_SIZE = 16 * 1024;

    private DataBuffer() {
    }

    /** One block of body data; offset is where it goes in the file, written what the worker wrote so far. */
    static final class Block {
        final byte[] bytes = new byte[BLOCK_SIZE];
        long offset;
        long written;
    }
}
