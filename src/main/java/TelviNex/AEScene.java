package TelviNex;

public class AEScene extends AEGroup {

	public AEConstraint constraints[] = null;

	public AEScene() {
	}

	public void addConstraint(AEConstraint c) {
		// The array grows by exactly one per call, so each add copies the whole array; a null or
		// duplicate constraint is stored as given.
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
			// With constraints, the transform pass runs once, then constraints run last to first,
			// then the pass runs again so constraint changes reach the children; the second pass
			// sees the flags already cleared unless dirty is true.
			boolean dp = c || dirty;
			boolean ds = b_2 || dirty;
			if (dp) {
				if (ds) {
					if (a_2 != null)
						b_3 = a_2.b_3.multiply(a_4, b_3);
					else
						b_3.set(a_4);
				}
				// Children are updated before a_5 is summed, so each child's a_5 is current when
				// added.
				for (AEGraphNode child = super.a; child != null; child = child.b)
					child.update(ds);
				a_5.set(b_3.getPositionX(), b_3.getPositionY(), b_3
						.getPositionZ(), 0);
				for (AEGraphNode child = super.a; child != null; child = child.b)
					a_5.add(child.a_5);
				c = false;
				b_2 = false;
			}
			// Constraints run in reverse order of addition; only active ones update.
			for (int i = constraints.length - 1; i >= 0; i--)
				if (constraints[i].isActive())
					constraints[i].update();

		}
		boolean dp = c || dirty;
		boolean ds = b_2 || dirty;
		if (dp) {
			if (ds) {
				if (a_2 != null)
					b_3 = a_2.b_3.multiply(a_4, b_3);
				else
					b_3.set(a_4);
			}
			for (AEGraphNode child = super.a; child != null; child = child.b)
				child.update(ds);
			a_5.set(b_3.getPositionX(), b_3.getPositionY(), b_3.getPositionZ(),
					0);
			for (AEGraphNode child = super.a; child != null; child = child.b)
				a_5.add(child.a_5);
			c = false;
			b_2 = false;
		}
	}

	/**
	 * A scene is always a root; the parent argument is ignored and only an error line is printed.
	 */
	public void setParent(AEGroup parent) {
		System.out.println("AEScene | ERROR: parent not allowed for AEScene !");
	}

}
