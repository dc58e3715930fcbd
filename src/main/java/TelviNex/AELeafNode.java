/*
 * Base of leaf nodes: update rebuilds the world transform from the parent's, then places the
 * bounding sphere at the world position with a radius of cullingRadius scaled by the largest
 * absolute world scale.
 */
package TelviNex;

public abstract class AELeafNode extends AEGraphNode {

	public int cullingRadius = 0;


	public AELeafNode() {
		super();
	}

	public AELeafNode(AELeafNode original) {
		super(original);
		cullingRadius = original.cullingRadius;
	}


	public void update(boolean forceUpdate) {
		// Only transformDirty or a forced update triggers work; boundsDirty alone does not.
		if(!transformDirty&&!forceUpdate)
			return;
		if(parent!=null)
			worldTransform = parent.worldTransform.multiply(localTransform,worldTransform);
		else
			worldTransform.set(localTransform);
		// In 12-bit fixed point, scales 4096, 8192 and -2048 with cullingRadius 100 give
		// 8192*100>>12 = 200; a scale of 4096 leaves the radius as set.
		int radius = (AEMath.max(AEMath.max(AEMath.abs(worldTransform.getScalingX()),AEMath.abs(worldTransform.getScalingY())),AEMath.abs(worldTransform.getScalingZ()))*cullingRadius)>>12;
		boundingSphere.set(worldTransform.getPositionX(),worldTransform.getPositionY(),worldTransform.getPositionZ(),radius);
		transformDirty = false;
		boundsDirty    = false;
	}

	public void setCullingRadius(int radius) {
		this.cullingRadius = radius;
	}

	public int getCullingRadius() {
		return cullingRadius;
	}


	/**
	 * Emits only the indentation and a line break for each leaf, with no leaf data.
	 */
	public final String dump(String str, int level) {
		for(int i=0;i<level;++i)
			str+="  ";
		return str+"\n";
	}









}
