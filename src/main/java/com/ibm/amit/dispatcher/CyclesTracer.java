package com.ibm.amit.dispatcher;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used for tracing situation event creation cycles.
 */
public final class CyclesTracer implements Serializable {
	public static final long serialVersionUID = 0L;

	/**
	 * The constructor always overwrites this value. A value of 1 or less reports a cycle the first
	 * time one is found; 2 lets each situation close one cycle without a report and reports the
	 * next one.
	 */
	private int allowedCycles = 1;

	/**
	 * A single node descriptor.
	 *
	 */
	private static class CycleNode implements Serializable{
		public static final long serialVersionUID = 0L;

		private String name;

		/**
		 * Creators keyed by name; a later creator with a name already present is ignored, so no
		 * edge is stored twice.
		 */
		private HashMap creators = new HashMap();

		// Number of repeated situations instances.
		private int numOfRepeats = 0;

		public CycleNode(String name) {
			this.name = name;
		}


		public CycleNode(String name, CycleNode creator) {
			this.name = name;
			if (creator != null) {
				addCreator(creator);
			}
		}


		public String getName() {
			return name;
		}

		/**
		 * Get number of repeated events.
		 * @return number of repeated events
		 */
		public int getNumOfRepeats() {
			return numOfRepeats;
		}

		/**
		 * Increase number of repeated events by 1.
		 * @return number of repeated events
		 */
		public int increaseNumOfRepeats() {
			return ++numOfRepeats;
		}

		/**
		 * Add creator instance.
		 * @param creatorNode - creator instance descriptor.
		 */
		public void addCreator(CycleNode creatorNode) {
			if (creatorNode != null) {
				if (!creators.containsKey(creatorNode.getName())) {
					creators.put(creatorNode.getName(), creatorNode);
				}
			}
		}
	}

	// Nodes hashed by instance name
	private HashMap nodesByDesc = new HashMap();

	/**
	 * Creates a tracer with the given number of allowed cycles.
	 */
	public CyclesTracer(int allowedCycles) {
		this.allowedCycles = allowedCycles;
	}

	/**
	 * Add new node.
	 * If situation is repeated, return list with cycle trace or empty list.
	 * If situations is repeated more than max times then add repeated situation
	 * name to the beginning of returned list.
	 *
	 * Return list of situation names as trace of cycle.
	 * List is in format [A, B, C, A ...]
	 *
	 * @param desc - situation name.
	 * @param creatorDesc - creator situation name
	 * @return List of cycle trace.
	 */
	public List addNewNode(String desc, String creatorDesc) {
		CycleNode node = (CycleNode)nodesByDesc.get(desc);
		CycleNode creatorNode = (CycleNode)nodesByDesc.get(creatorDesc);

		// Second instance of situation.
		if (node != null) {
			List ret = traceCycle(desc, creatorNode);
			// The LinkedList cast below holds only because a non-empty result always comes from
			// the list built in traceCycle; Collections.EMPTY_LIST is immutable.
			if (!ret.isEmpty()) {
				// Found existing situation.
				if (node.getNumOfRepeats() + 1 >= allowedCycles) {
					((LinkedList)ret).addFirst(desc);
					// Returning here skips addCreator, so the creation that reaches the limit adds
					// no edge.
					return ret;
				} else {
					// Increase number of repeats for situation.
					node.increaseNumOfRepeats();
				}
			}

			node.addCreator(creatorNode);
		} else {
			// First instance of situation.
			node = new CycleNode(desc, creatorNode);
			nodesByDesc.put(desc, node);
		}

		return Collections.EMPTY_LIST;
	}

	/**
	 * Trace possible cycle for node.
	 * If cycle not exists then return empty List
	 *
	 * Return list of situation names as trace of cycle.
	 * List is in format [A, B, C, A ...]
	 *
	 * @param nodeDesc - node descriptor.
	 * @param creatorNode - creator node.
	 * @return list with cycle trace or empty list.
	 */
	private List traceCycle(String nodeDesc, CycleNode creatorNode) {
		// The trace runs from the creator back through creator links to the repeated situation, so
		// desc is last, e.g. [s3, s4] when s4 is created by s3.
		LinkedList trace = new LinkedList();

		LinkedList visitedNodes = new LinkedList();

		if (checkNode(trace, creatorNode, nodeDesc, visitedNodes)) {
			return trace;
		} else {
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Check if there is a loop to start node in node creator subtree.
	 * Note - list with visited nodes is used to prevent endless loops in checking
	 * subtree of node with loop to another node.
	 *
	 * @param trace - list with cycle trace.
	 * @param node - node to check.
	 * @param startDesc - startNode description - loop must end with it.
	 * @param visitedNodes - list with visied nodes.
	 * @return true if loop is found.
	 */
	private boolean checkNode(LinkedList trace, CycleNode node, String startDesc, List visitedNodes) {
		// visitedNodes holds only the current path: names are removed on backtrack, so a node
		// reachable through two branches is searched again, while a path that loops without
		// reaching startDesc stops.
		if (node == null) {
			return false;
		}

		String nodeName = node.getName();

		if (nodeName.equals(startDesc)) {
			trace.addFirst(nodeName);
			return true;
		} else if (visitedNodes.contains(nodeName)) {
			return false;
		}


		for (Iterator iterator = node.creators.values().iterator(); iterator.hasNext();) {
			CycleNode nextNode = (CycleNode) iterator.next();
			visitedNodes.add(nodeName);
			if (checkNode(trace, nextNode, startDesc, visitedNodes)) {
				trace.addFirst(nodeName);
				return true;
			}
			visitedNodes.remove(nodeName);
		}

		return false;
	}

	/**
	 * Drops all nodes together with their repeat counts.
	 */
	public void clear() {
		nodesByDesc.clear();

	}

	public static void main(String[] args) {
		// With allowedCycles 2, the first s4 from s3 finds [s3, s4] and only counts a repeat for
		// s4. The next s3 from s4 does the same for s3. The second s4 from s3 reaches the limit (1
		// + 1 >= 2) and prints [s4, s3, s4].
		CyclesTracer tracer = new CyclesTracer(2);

		List trace = tracer.addNewNode("e5", null);
		if (!trace.isEmpty()) {
			System.out.println(trace);
		}

		trace = tracer.addNewNode("s4", "e5");
		if (!trace.isEmpty()) {
			System.out.println(trace);
		}

		trace = tracer.addNewNode("s3", "s4");
		if (!trace.isEmpty()) {
			System.out.println(trace);
		}

		trace = tracer.addNewNode("s4", "s3");
		if (!trace.isEmpty()) {
			System.out.println(trace);
		}

		trace = tracer.addNewNode("s3", "s4");
		if (!trace.isEmpty()) {
			System.out.println(trace);
		}

		trace = tracer.addNewNode("s4", "s3");
		if (!trace.isEmpty()) {
			System.out.println(trace);
		}
	}
}
