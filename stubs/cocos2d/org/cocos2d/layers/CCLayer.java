// Stand-in for the cocos2d-android engine, which no registry serves: a layer is a plain node.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
}
