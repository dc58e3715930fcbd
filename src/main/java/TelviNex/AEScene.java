/*
 * Root node of the scene graph that keeps a list of constraints and refreshes the world transforms
 * and bounding spheres of its subtree around them. A pass recomputes the world transform when the
 * transform flag or the passed dirty flag is set, updates each child, then rebuilds the bounding
 * sphere from its own position plus every child's sphere. When constraints exist, one pass runs,
 * then the active constraints, then a second pass. The second pass only does work if dirty was
 * passed in or a flag was set again after the first pass.
 */
package TelviNex;

public class AEScene extends AEGroup {

	public AEConstraint constraints[] = null;

	public AEScene() {
	}

	/**
	 * Grows the array by exactly one slot per call and copies the old entries, so addition order
	 * is kept and the same constraint can be added twice.
	 */
	public void addConstraint(AEConstraint c) {
		if (constraints == null) {
			constraints = new AEConstraint[1];
			constraints[0] = c;
			return;
		}
		AEConstraint[] array = new AEConstraint[constraints.length + 1];
		System.arraycopy(constraints, 0, array, 0, constraints.length);
		array[constraints.length] = c;
		constraints = array;
	}

	public void update(boolean dirty) {
		if (constraints != null) {
			boolean updateNeeded = boundsDirty || dirty;
			boolean transformChanged = transformDirty || dirty;
			if (updateNeeded) {
				if (transformChanged) {
					if (parent != null)
						worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
					else
						worldTransform.set(localTransform);
				}
				// Children are updated before boundingSphere is summed, so each child's boundingSphere
				// is current when added.
				for (AEGraphNode child = firstChild; child != null; child = child.next)
					child.update(transformChanged);
				boundingSphere.set(worldTransform.getPositionX(), worldTransform.getPositionY(), worldTransform
						.getPositionZ(), 0);
				for (AEGraphNode child = firstChild; child != null; child = child.next)
					boundingSphere.add(child.boundingSphere);
				boundsDirty = false;
				transformDirty = false;
			}
			// Active constraints run from the last added to the first.
			for (int i = constraints.length - 1; i >= 0; i--)
				if (constraints[i].isActive())
					constraints[i].update();

		}
		boolean updateNeeded = boundsDirty || dirty;
		boolean transformChanged = transformDirty || dirty;
		if (updateNeeded) {
			if (transformChanged) {
				if (parent != null)
					worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
				else
					worldTransform.set(localTransform);
			}
			for (AEGraphNode child = firstChild; child != null; child = child.next)
				child.update(transformChanged);
			boundingSphere.set(worldTransform.getPositionX(), worldTransform.getPositionY(), worldTransform.getPositionZ(),
					0);
			for (AEGraphNode child = firstChild; child != null; child = child.next)
				boundingSphere.add(child.boundingSphere);
			boundsDirty = false;
			transformDirty = false;
		}
	}

	/**
	 * Prints a message and ignores the argument, so no parent is recorded here.
	 */
	public void setParent(AEGroup parent) {
		System.out.println("AEScene | ERROR: parent not allowed for AEScene !");
	}

}
