// Stand-in of the Bukkit API (not Minecraft): a ladder's block data.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface Ladder extends BlockData {
    void setFacing(BlockFace facing);
}
