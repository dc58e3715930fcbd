/*
 * Base of a scene-graph node. Each node keeps a local transform that the manipulation methods
 * edit, plus a world transform and a bounding sphere that the update pass of subclasses such as
 * AEGroup and AELeafNode derive from it. Every mutator writes the local transform, sets
 * transformDirty and calls markBoundsDirty, which flags this node and each ancestor so that a
 * later update from the root reaches the change. Siblings form a singly linked list through next,
 * headed by the parent group's firstChild. Getters named World read the world transform, so they
 * show the state as of the last update, not pending edits.
 */
package TelviNex;

public abstract class AEGraphNode {

	public static final byte DEFAULT_FPS = 32;
	/**
	 * Playback rate returned by getAnimFPS; every node starts at DEFAULT_FPS, copies included.
	 */
	public byte animFPS   = DEFAULT_FPS;

	public static final byte ANIM_ONCE = 1;
	public static final byte ANIM_LOOP = 2;

	/**
	 * Owning group, null for a root or detached node; the shown update methods read the parent's
	 * world transform to build this node's.
	 */
	public AEGroup parent = null;
	public AEGraphNode next;
	public boolean visible;
	/**
	 * Set when the local transform has changed and the world transform must be recomputed on the
	 * next update.
	 */
	public boolean transformDirty;
	/**
	 * Set when this node's bounding sphere, or that of some descendant, is stale; AEGroup.update
	 * returns early when this flag is clear and no update is forced.
	 */
	public boolean boundsDirty;
	public AETransform localTransform;
	public AETransform worldTransform;
	public AEBoundingSphere boundingSphere;


	/**
	 * Both flags start set so the first update computes the world transform and the bounds.
	 */
	public AEGraphNode() {
		this.visible = true;
		this.localTransform  = new AETransform();
		this.worldTransform  = new AETransform();
		this.boundingSphere  = new AEBoundingSphere();
		this.transformDirty  = true;
		this.boundsDirty = true;

	}

	/**
	 * Visibility, the local transform and the bounding sphere go into new objects. The world
	 * transform is fresh, and parent and next stay null, so the copy is detached until it is
	 * linked into a group.
	 */
	public AEGraphNode(AEGraphNode original) {
		this.visible = original.visible;
		this.localTransform  = new AETransform(original.localTransform);
		this.worldTransform  = new AETransform();
		this.boundingSphere  = new AEBoundingSphere(original.boundingSphere);
		this.transformDirty  = true;
		this.boundsDirty = true;
	}

	public void setVisible(boolean state) {
		visible = state;
	}

	public boolean isVisible() {
		return visible;
	}

	// links this node in as the new first child of the given group
	public void setParent(AEGroup parent) {
		// Prepending takes constant time, so the newest child is visited first by every traversal.
		// No flag is set here, and any list the node was already in is left as it was, so callers
		// must unlink it from an earlier parent first.
		next = parent.firstChild;
		parent.firstChild = this;
		this.parent = parent;
	}

	public AEGroup getParent() {
		return parent;
	}

	public AEGraphNode getNext() {
		return next;
	}

	/**
	 * AEGroup.prerender calls prerender or prerenderNoCull on each child depending on its own
	 * frustum test, and AEGroup passes update(true) down whenever its world transform changed.
	 */
	public abstract void prerender(AECamera camera, AERenderer renderer);
	public abstract void prerenderNoCull(AECamera camera, AERenderer renderer);
	public abstract void update(boolean forceUpdate);
	public abstract AEGraphNode copy();

	public final void markBoundsDirty() {
		// Walks up the parent chain flagging each ancestor, so the early return in AEGroup.update
		// never skips a path that leads to a changed node; the recursion depth equals the node's
		// depth in the tree.
		boundsDirty = true;
		if(parent!=null)
			parent.markBoundsDirty();
	}

	public AEBoundingSphere getBoundingSphere() {
		return boundingSphere;
	}


	//DEBUG FUNCTIONS
	public String toString() {
		return dump("",0);
	}

	public abstract String dump(String str, int level);
	//END DEBUG FUNCTIONS


	//NAVIGATION/MANIPULATION FUNCTIONS

	public void translate(int x, int y, int z) {
		// Every mutator below follows the same pattern: it edits the local transform, sets
		// transformDirty so the next update rebuilds the world transform, then marks bounds dirty
		// up to the root. Skipping either step leaves the world transform or an ancestor's sphere
		// stale.
		localTransform.translate(x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public void translate(AEVector3D vec) {
		localTransform.translate(vec);
		transformDirty = true;
		markBoundsDirty();
	}

	public void setTranslation(int x, int y, int z) {
		localTransform.setTranslation(x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public void setTranslation(AEVector3D vec) {
		localTransform.setTranslation(vec);
		transformDirty = true;
		markBoundsDirty();
	}

	public void moveForward(int amount) {
		localTransform.moveForward(amount);
		transformDirty = true;
		markBoundsDirty();
	}

	public void strafe(int amount) {
		localTransform.strafe(amount);
		transformDirty = true;
		markBoundsDirty();
	}

	public AEVector3D getPosition(AEVector3D out) {
		// Local values are relative to the parent; the World variants read the transform computed
		// by the last update.
		return localTransform.getPosition(out);
	}

	public AEVector3D getWorldPosition(AEVector3D out) {
		return worldTransform.getPosition(out);
	}

	public AEVector3D getPosition() {
		return localTransform.getPosition();
	}

	public AEVector3D getWorldPosition() {
		return worldTransform.getPosition();
	}

	public int getPositionX() {
		return localTransform.getPositionX();
	}

	public int getWorldPositionX() {
		return worldTransform.getPositionX();
	}

	public int getPositionY() {
		return localTransform.getPositionY();
	}

	public int getWorldPositionY() {
		return worldTransform.getPositionY();
	}

	public int getPositionZ() {
		return localTransform.getPositionZ();
	}

	public int getWorldPositionZ() {
		return worldTransform.getPositionZ();
	}

	public int getDirectionX() {
		return localTransform.getDirectionX();
	}

	public int getDirectionY() {
		return localTransform.getDirectionY();
	}

	public int getDirectionZ() {
		return localTransform.getDirectionZ();
	}

	public int getWorldDirectionX() {
		return worldTransform.getDirectionX();
	}

	public int getWorldDirectionY() {
		return worldTransform.getDirectionY();
	}

	public int getWorldDirectionZ() {
		return worldTransform.getDirectionZ();
	}

	public AEVector3D getDirection(AEVector3D out) {
		return localTransform.getDirection(out);
	}

	public AEVector3D getWorldDirection(AEVector3D out) {
		return worldTransform.getDirection(out);
	}


	public AEVector3D getDirection() {
		return localTransform.getDirection();
	}

	public AEVector3D getWorldDirection() {
		return worldTransform.getDirection();
	}

	public AEVector3D getUpVector(AEVector3D out) {
		return localTransform.getUpVector(out);
	}

	public AEVector3D getWorldUpVector(AEVector3D out){
		return worldTransform.getUpVector(out);
	}

	public AEVector3D getUpVector() {
		return localTransform.getUpVector();
	}

	public AEVector3D getWorldUpVector() {
		return worldTransform.getUpVector();
	}

	public AEVector3D getRightVector(AEVector3D out) {
		return localTransform.getRightVector(out);
	}

	public AEVector3D getWorldRightVector(AEVector3D out) {
		return worldTransform.getRightVector(out);
	}

	public AEVector3D getRightVector() {
		return localTransform.getRightVector();
	}

	public int getRightX() {
		return localTransform.getRightX();
	}

	public int getRightY() {
		return localTransform.getRightY();
	}

	public int getRightZ() {
		return localTransform.getRightZ();
	}

	public AEVector3D getWorldRightVector() {
		return worldTransform.getRightVector();
	}

	public int getWorldRightX() {
		return worldTransform.getRightX();
	}

	public int getWorldRightY() {
		return worldTransform.getRightY();
	}

	public int getWorldRightZ() {
		return worldTransform.getRightZ();
	}


	public void setRotationOrdering(short order) {
		// This is applied to both transforms, but no flag is set, so the world transform keeps its
		// old value until another change or a forced update recomputes it.
		localTransform.setRotationOrdering(order);
		worldTransform.setRotationOrdering(order);
	}

	public void rotate(int x, int y, int z) {
		localTransform.rotate(x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public void rotateAngleAxis_Dir(int angle) {
		localTransform.rotateAngleAxis_Dir(angle);
		transformDirty = true;
		markBoundsDirty();
	}

	public void rotateAngleAxis_Right(int angle) {
		localTransform.rotateAngleAxis_Right(angle);
		transformDirty = true;
		markBoundsDirty();
	}

	public void rotateAngleAxis_Up(int angle) {
		localTransform.rotateAngleAxis_Up(angle);
		transformDirty = true;
		markBoundsDirty();
	}

	public void setRotation(int x, int y, int z) {
		localTransform.setRotation(x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public void setRotationAngleAxis(int angle, int x, int y, int z) {
		localTransform.setRotationAngleAxis(angle,x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public AEVector3D getRotation(AEVector3D out) {
		return localTransform.getRotation(out);
	}


	public AEQuaternion getRotationQ() {
		return localTransform.getRotationQ();
	}

	public AEVector3D getWorldRotation(AEVector3D out) {
		return worldTransform.getRotation(out);
	}

	public AEVector3D getRotation() {
		return localTransform.getRotation();
	}

	public int getRotationX() {
		return localTransform.getRotationX();
	}

	public int getRotationY() {
		return localTransform.getRotationY();
	}

	public int getRotationZ() {
		return localTransform.getRotationZ();
	}

	public AEVector3D getWorldRotation() {
		return worldTransform.getRotation();
	}

	public void setRotation(int r, int x, int y, int z) {
		localTransform.setRotation(r,x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public void setRotation(AEQuaternion quat) {
		localTransform.setRotation(quat);
		transformDirty = true;
		markBoundsDirty();
	}

	public AEQuaternion getRotationQ(AEQuaternion out) {
		return localTransform.getRotationQ(out);
	}

	public AEQuaternion getWorldRotation(AEQuaternion out) {
		return worldTransform.getRotationQ(out);
	}

	public void scale(int x, int y, int z) {
		localTransform.scale(x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public void setScaling(int x, int y, int z) {
		localTransform.setScaling(x,y,z);
		transformDirty = true;
		markBoundsDirty();
	}

	public AEVector3D getScaling(AEVector3D out) {
		return localTransform.getScaling(out);
	}

	public AEVector3D getWorldScaling(AEVector3D out) {
		return worldTransform.getScaling(out);
	}

	public AEVector3D getScaling() {
		return localTransform.getScaling();
	}

	public AEVector3D getWorldScaling() {
		return worldTransform.getScaling();
	}

	public AETransform getLocalTransform() {
		// Returns the live object, and editing it directly sets no flag. Follow such edits with
		// setLocalTransform or a mutator, or force an update.
		return localTransform;
	}

	public AETransform getWorldTransform() {
		return worldTransform;
	}

	public void setLocalTransform(AETransform transform) {
		// Writes into the existing local transform instead of keeping a reference to the argument.
		localTransform.set(transform);
		transformDirty = true;
		markBoundsDirty();
	}

	public AETransform getInverse(AETransform out) {
		return localTransform.getInverse(out);
	}

	public AETransform getWorldInverse(AETransform out) {
		return worldTransform.getInverse(out);
	}

	public AETransform getInverse() {
		return localTransform.getInverse();
	}

	public AETransform getWorldInverse() {
		return worldTransform.getInverse();
	}

	public void setRotationMatrix(AEVector3D direction, AEVector3D upVector, AEVector3D rightVector) {
		localTransform.setRotationMatrix(direction,upVector,rightVector);
		transformDirty = true;
		markBoundsDirty();
	}




	public void getMatrix4x3I(int[] out) {
		// Matrix getters without World read the local transform; the ones below read the world
		// transform.
		localTransform.getMatrix4x3I(out);
	}

	public void getMatrix4x4I(int[] out) {
		localTransform.getMatrix4x4I(out);
	}

	public void getMatrix4x3F(float[] out) {
		localTransform.getMatrix4x3F(out);
	}

	public void getMatrix4x4F(float[] out) {
		localTransform.getMatrix4x4F(out);
	}


	public void getWorldMatrix4x3I(int[] out) {
		worldTransform.getMatrix4x3I(out);
	}

	public void getWorldMatrix4x4I(int[] out) {
		worldTransform.getMatrix4x4I(out);
	}

	public void getWorldMatrix4x3F(float[] out) {
		worldTransform.getMatrix4x3F(out);
	}

	public void getWorldMatrix4x4F(float[] out) {
		worldTransform.getMatrix4x4F(out);
	}


	/**
	 * The animation hooks here do nothing, report not playing and return frame 0. AEGroup
	 * overrides the range, play, stop and isPlaying calls to forward them to its children.
	 */
	public void setAnimFPS(byte fps) {
	}

	public byte getAnimFPS() {
		return animFPS;
	}

	public void setAnimRange(int beginFrame, int endFrame) {
	}

	public void playAnim(byte mode) {
	}

	public void stopAnim() {
	}

	public void stopAnim(int frame) {
	}

	public boolean isPlaying() {
		return false;
	}

	public int getCurrentAnimFrame() {
		return 0;
	}



}
