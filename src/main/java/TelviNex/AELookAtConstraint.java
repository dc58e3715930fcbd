package TelviNex;

/**
 * Turns node so that its direction points at target, with its up vector kept toward world up. Both
 * are read at their world positions, so the node's parent should not be rotated.
 */
public class AELookAtConstraint extends AEConstraint {

	public AEGraphNode target;
	public AEGraphNode node;

	/**
	 * World up, (0, 1, 0) in fixed point.
	 */
	private static AEVector3D worldUp = new AEVector3D(0, 4096, 0);
	/**
	 * Scratch vectors shared by all instances.
	 */
	private static AEVector3D pos = new AEVector3D();
	private static AEVector3D dir = new AEVector3D();
	private static AEVector3D up = new AEVector3D();
	private static AEVector3D right = new AEVector3D();

	public AELookAtConstraint(AEGraphNode target, AEGraphNode node) {
		this.target = target;
		this.node = node;
	}

	/**
	 * A target straight above or below the node, or on it, gives no usable direction.
	 */
	public void update() {
		// Direction from the node to the target, made unit length on the next line.
		target.getWorldPosition(dir).sub(node.getWorldPosition(pos));
		dir.normalize();
		// right comes from world up and the direction, then up from direction and right, so all
		// three stand at right angles.
		worldUp.cross(dir, right).normalize();
		dir.cross(right, up);
		node.setRotationMatrix(dir, up, right);
	}

}
