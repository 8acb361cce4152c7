/*
 * Manages nodes by int reference: creates leaf and inner nodes, fetches them with getNode or
 * lockNode, releases them with unlockNode, frees them, and supplies the byte limit that the split
 * checks compare against.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.IOException;
import java.util.ArrayList;

public interface INodeManager {
	int getMaxNodeSize();

	DataNode createDataNode(ArrayList<DataItem> items) throws IOException;
	LinkNode createLinkNode(ArrayList<LinkItem> items) throws IOException;
	Node getNode(int nodeRef) throws IOException;
	Node lockNode(int node_ref) throws IOException;

    void unlockNode(Node node);

    void freeNode(Node node);

    String statusString();
}
