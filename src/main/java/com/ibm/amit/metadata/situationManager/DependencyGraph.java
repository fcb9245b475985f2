/*
 * Keeps a directed graph as a map from each vertex to the ordered list of vertices it has edges
 * to. VertexNode wraps a value and compares, hashes and tests equality by that value, so two nodes
 * with equal values are the same key. Each node also carries a visited flag and a predecessor
 * slot; visit, isVisited, reset and findUnvistedVertex work on the flag. topologicalSort consumes
 * the graph by repeatedly removing a vertex with no incoming edges.
 */
package com.ibm.amit.metadata.situationManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class DependencyGraph implements Serializable
{
    public final static long serialVersionUID = 0;

    public static class VertexNode implements Serializable, Comparable
    {
        public final static long serialVersionUID = 0;

        /**
         * equals, hashCode and compareTo all read this value, so it must not be null and must not
         * change while the node is a map key.
         */
        Object value;

        boolean visited = false; // true when vertex has been visited

        VertexNode pred = null; // predecessor node

        public VertexNode(Object value)
        {
            this.value = value;
        }

        public String toString()
        {
            return value.toString();
        }

        public Object getValue()
        {
            return value;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof VertexNode))
            {
                return false;
            }

            return value.equals(((VertexNode) obj).getValue());
        }

        public int compareTo(Object obj) throws ClassCastException
        {
            if (!(obj instanceof VertexNode))
            {
                throw new ClassCastException();
            }

            // Requires the wrapped value to be Comparable; otherwise the cast throws
            // ClassCastException.
            return ((Comparable) value).compareTo(((VertexNode) obj).getValue());
        }

        public int hashCode()
        {
            return value.hashCode();
        }
    }

    protected HashMap vertices; // maps vertex to neighbors

    public DependencyGraph()
    {
        // adjacency map
        vertices = new HashMap();
    }

    // API methods:

    public void addVertex(VertexNode vertex)
    {
        // Adding an existing vertex keeps its current edge list.
        if (vertices.containsKey(vertex))
        {
            return;
        }

        vertices.put(vertex, new LinkedList());
    }

    public void addEdge(VertexNode v1, VertexNode v2)
    {
        // An edge from an unknown vertex is dropped silently, while an unknown target is added as
        // a vertex with no edges. The target is appended without a duplicate check, so the same
        // edge can be listed twice.
        if (!vertices.containsKey(v1))
        {
            return;
        }

        if (!vertices.containsKey(v2))
        {
            vertices.put(v2, new LinkedList());
        }

        ((LinkedList) vertices.get(v1)).addLast(v2);
    }

    public VertexNode removeVertex(VertexNode vertex)
    {
        if (vertices.containsKey(vertex))
        {
            vertices.remove(vertex);
        }
        else
        {
            return null;
        }

        // Now also remove the edges that point to the given node
        Iterator itr = vertices.values().iterator();

        while (itr.hasNext())
        {
            LinkedList ls = (LinkedList) itr.next();

            // LinkedList.remove drops the first occurrence in each list, matched by value through
            // equals.
            ls.remove(vertex);
        }

        return vertex;
    }

    public void removeEdge(VertexNode v1, VertexNode v2)
    {
        if (vertices.containsKey(v1))
        {
            ((LinkedList) vertices.get(v1)).remove(v2);
        }
    }

    public boolean containsVertex(VertexNode vertex)
    {
        return vertices.containsKey(vertex);
    }

    public boolean containsEdge(VertexNode v1, VertexNode v2)
    {
        if (vertices.containsKey(v1))
        {
            return ((LinkedList) vertices.get(v1)).contains(v2);
        }

        return false;
    }

    /**
     * Returns the flag as it was before marking, so the first call for a node gives false and
     * later calls give true.
     */
    public boolean visit(VertexNode vertex)
    {
        boolean returnVal = vertex.visited;
        vertex.visited = true;
        return returnVal;
    }

    public boolean isVisited(VertexNode vertex)
    {
        return vertex.visited;
    }

    public void reset()
    {
        // Only the node objects used as keys are reset; a different node object with an equal
        // value keeps its own flag.
        Iterator itr = vertices.keySet().iterator();

        while (itr.hasNext())
        {
            VertexNode currNode = (VertexNode) itr.next();

            currNode.visited = false;
        }
    }

    public int size()
    {
        return vertices.size();
    }

    public Iterator getVerticesItr()
    {
        return vertices.keySet().iterator();
    }

    /**
     * Returns null, not an empty iterator, for a vertex that is not in the graph.
     */
    public Iterator neighbors(Object vertex)
    {
        if (vertices.containsKey(vertex))
        {
            return ((LinkedList) vertices.get(vertex)).iterator();
        }

        return null;
    }

    public void clear()
    {
        vertices.clear();
    }

    public boolean isEmpty()
    {
        return vertices.isEmpty();
    }

    /**
     * Finds a vertex with an in-degree of 0.
     * 
     * @return the VertexNode with an in-degree of 0.
     */
    public VertexNode findSourceVertex()
    {
        // Scans every edge list for each vertex, so a call costs about vertices times edges. Among
        // several sources the first in HashMap order wins, and null means the graph is empty or
        // every vertex has an incoming edge.
        Iterator vertexItr = vertices.keySet().iterator();

        while (vertexItr.hasNext())
        {
            VertexNode currVertex = (VertexNode) vertexItr.next();

            boolean contains = false;

            Iterator edgesItr = vertices.values().iterator();

            while (edgesItr.hasNext())
            {
                LinkedList ll = (LinkedList) edgesItr.next();

                if (ll.contains(currVertex))
                {
                    contains = true;
                    break;
                }
            }

            if (!contains)
            {
                return currVertex;
            }
        }

        return null;
    }

    /**
     * Locates unvisited vertexes in this graph.
     * 
     * @return an unvisited vertex in this graph.
     */
    public VertexNode findUnvistedVertex()
    {
        // Returns the first unvisited key in HashMap order, or null once all keys are visited.
        Iterator vertexItr = vertices.keySet().iterator();

        while (vertexItr.hasNext())
        {
            VertexNode currVertex = (VertexNode) vertexItr.next();

            if (!currVertex.visited)
            {
                return currVertex;
            }
        }

        return null;
    }

    public String toString()
    {
        String graphStr = "";

        Iterator itr = vertices.keySet().iterator();

        while (itr.hasNext())
        {
            VertexNode currNode = (VertexNode) itr.next();

            // Each line reads like "A---->B C " with a trailing space after every neighbour.
            graphStr += currNode.toString();
            graphStr += "---->";

            Iterator neighboursItr = neighbors(currNode);

            while (neighboursItr.hasNext())
            {
                graphStr += ((VertexNode) neighboursItr.next()).toString();
                graphStr += ' ';
            }

            graphStr += '\n';
        }

        return graphStr;
    }

    /**
     * Removes the vertexes from this graph in topological order.
     * 
     * @return an ArrayList of Vertex Nodes in topological order.
     */
    public ArrayList topologicalSort()
    {
        // The size is read before the loop because each pass removes one vertex, so the loop runs
        // at most once per original vertex. Example: with A→B and B→C the passes take A, then B,
        // then C, giving [A, B, C] and an empty graph. With A→B, B→C and C→B only A is taken, and
        // B and C stay in the graph.
        int size = size();

        ArrayList sortedVertexes = new ArrayList();

        for (int i = 0; i < size; i++)
        {
            VertexNode sourceVertex = findSourceVertex();

            if (sourceVertex == null)
            {
                // only a cycle is left
                break;
            }

            sortedVertexes.add(sourceVertex);

            removeVertex(sourceVertex);
        }

        return sortedVertexes;
    }

} // end class DependencyGraph
