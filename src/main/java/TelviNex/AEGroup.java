/*
 * Group node whose children form a singly linked list; it forwards culling, update, dump and
 * animation calls down that list and encloses its children's spheres in its own. update must start
 * at the root, because each group rebuilds its world transform from its parent's before it updates
 * its children.
 */
package TelviNex;

public class AEGroup extends AEGraphNode {

	public AEGraphNode firstChild;

	public AEGroup() {
		super();
		this.firstChild = null;
	}

	/**
	 * Children are copied with copy() and added through addChild, which prepends, so the copy
	 * holds them in reverse order: A, B, C becomes C, B, A.
	 */
	public AEGroup(AEGroup original) {
		super(original);
		for(AEGraphNode child = original.firstChild;child!=null;child = child.next)
			addChild(child.copy());
	}

	public AEGraphNode copy() {
		return new AEGroup(this);
	}


	/**
	 * Null is ignored. The child is prepended without being unlinked from a former parent and
	 * without marking bounds dirty.
	 */
	public void addChild(AEGraphNode child) {
		if(child==null)
			return;
		child.parent = this;
		child.next = firstChild;
		firstChild = child;
	}

	/**
	 * Scans for the node before child and splices child out; a child that is not in the list
	 * leaves everything unchanged.
	 */
	public void removeChild(AEGraphNode child) {
		if (child==null || firstChild==null)
			return;
		if( child== firstChild ) {
			firstChild = firstChild.next;
			child.parent 	= null;
			child.next			= null;
			return;
		}
		for(AEGraphNode node = firstChild; node!=null; node = node.next) {
			if ( node.next == child ) {
				node.next = node.next.next;
				child.parent 	= null;
				child.next			= null;
				return;
			}
		}
	}

	public AEGraphNode getChild() {
		return firstChild;
	}


	public void prerender(AECamera camera, AERenderer renderer) {
		// An invisible group skips its whole subtree. On result 1 the children run their own
		// tests, on 2 they skip culling, and on any other result nothing below is rendered.
		if(!visible)
			return;
		switch(camera.isInFrustum(boundingSphere)){
		case 1:
			for(AEGraphNode child = firstChild;child!=null;child = child.next)
				child.prerender(camera, renderer);
			break;
		case 2:
			for(AEGraphNode child = firstChild;child!=null;child = child.next)
				child.prerenderNoCull(camera, renderer);
			break;
		default:
			break;
		}
	}

	public void prerenderNoCull(AECamera camera, AERenderer renderer) {
		if(!visible)
			return;
		for(AEGraphNode child = firstChild;child!=null;child = child.next)
			child.prerenderNoCull(camera, renderer);
	}



	public void update(boolean forceUpdate) {
		// Example: moving this group sets transformDirty, so every child is updated with
		// forceUpdate true. If only a child moved, markBoundsDirty brings control here with
		// forceUpdate false, and only the dirty children recompute.
		if(!boundsDirty&&!forceUpdate)
			return;

		if(transformDirty||forceUpdate) {
			if(parent!=null)
				worldTransform = parent.worldTransform.multiply(localTransform,worldTransform);
			else
				worldTransform.set(localTransform);
		}

		for(AEGraphNode node = firstChild;node!=null;node = node.next)
			node.update(transformDirty||forceUpdate);


		// This must follow the child updates so their spheres are current; it starts at the world
		// position with radius 0, then each child's sphere is added.
		boundingSphere.set(worldTransform.getPositionX(),worldTransform.getPositionY(),worldTransform.getPositionZ(),0);
		for(AEGraphNode node = firstChild;node!=null;node = node.next)
			boundingSphere.add(node.boundingSphere);

		boundsDirty = false;
		transformDirty = false;

	}

	public final String dump(String str, int level) {
		for(int i=0;i<level;++i)
			str+="  ";
		str += " |\t"+boundingSphere.pos.x+"\t\t"+boundingSphere.pos.y+"\t\t"+boundingSphere.pos.z+"\t\t"+boundingSphere.r+"\n";
		++level;
		for(AEGraphNode node =firstChild;node!=null;node = node.next)
			str = node.dump(str,level);

		return str;
	}

	public void setAnimRange(int beginFrame, int endFrame) {
		for(AEGraphNode node = firstChild; node!=null; node = node.next)
			node.setAnimRange(beginFrame,endFrame);
	}

	public void playAnim(byte mode) {
		for(AEGraphNode node = firstChild; node!=null; node = node.next)
			node.playAnim(mode);
	}

	public void stopAnim() {
		for(AEGraphNode node = firstChild; node!=null; node = node.next)
			node.stopAnim();
	}

	public void stopAnim(int frame) {
		for(AEGraphNode node = firstChild; node!=null; node = node.next)
			node.stopAnim(frame);
	}


	public boolean isPlaying() {
		boolean playing = false;
		// Every child is queried with no early exit; the result is true if any child is playing.
		for(AEGraphNode node = firstChild; node!=null; node = node.next)
			playing |= node.isPlaying();
		return playing;
	}





}
