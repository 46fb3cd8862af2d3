/*
 * Maps an adapter position to an int block type for item decorations.
 */
package com.vk.lists;

/**
 * Adapter extension that tells the kind of block (card edges) each position belongs to, for item decorations.
 */
public interface BlockTypeProvider {

    int getBlockType(int position);
}
