/*
 * Builds four linked structures from spreadsheet reaction and compound maps: a directed
 * compound-to-compound graph, an undirected one, a hypergraph with one hyperedge per reaction, and
 * a Model with substrate-to-reaction-to-product edges. importExcelObjects walks the reactions and
 * addExcelReactToGraph wires each one into all four. The createVertex overloads look up or create
 * one vertex per compound ID per structure through the vertex maps, so a compound shared by
 * several reactions becomes a single vertex. All structures are instance fields created with the
 * object, so a second import into the same instance adds to the first; only the Model is returned.
 */
package com.obvino.editor.layout.Excel2KK;

import com.obvino.exp.excelimport.Compound;
import com.obvino.exp.excelimport.Reaction;

import edu.uci.ics.jung.exceptions.ConstraintViolationException;
import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Hypergraph;
import edu.uci.ics.jung.graph.Hypervertex;
import edu.uci.ics.jung.graph.UndirectedGraph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.decorators.StringLabeller;
import edu.uci.ics.jung.graph.decorators.StringLabeller.UniqueLabelException;
import edu.uci.ics.jung.graph.impl.AbstractElement;
import edu.uci.ics.jung.graph.impl.DirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;
import edu.uci.ics.jung.graph.impl.SetHyperedge;
import edu.uci.ics.jung.graph.impl.SetHypergraph;
import edu.uci.ics.jung.graph.impl.SetHypervertex;
import edu.uci.ics.jung.graph.impl.SparseVertex;
import edu.uci.ics.jung.graph.impl.UndirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import edu.uci.ics.jung.utils.UserData;
import edu.uci.ics.jung.utils.UserDataContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.ac.ed.inf.metanalyse.model.Model;
import uk.ac.ed.inf.metanalyse.model.ModelVertex;
import uk.ac.ed.inf.metanalyse.model.NameDecorator;

public class JungExcelImportHelpers {
	/**
	 * One property map reused for every reaction; only its Name entry is overwritten each time,
	 * and annotateElement stores its entries on each element when called.
	 */
	Map reactProp;
	Model mdl = new Model();
	protected HashMap diVertexMap = new HashMap();
	protected HashMap uVertexMap = new HashMap();
	protected HashMap hVertexMap = new HashMap();
	protected HashMap mVertexMap = new HashMap();
	DirectedGraph diGraph = new DirectedSparseGraph();
	UndirectedGraph uGraph = new UndirectedSparseGraph();
	Hypergraph hGraph = new SetHypergraph();
	private static final String PROD = "prod";
	private static final String SUBSTR = "substr";
	/**
	 * Created lazily by getNameDecorator and shared by all four structures to attach the compound
	 * ID to each vertex.
	 */
	private NameDecorator nameDecorator;

	public Graph getGraphFromExcelObjs(HashMap<String, Reaction> excelReactions,
			HashMap<String, Compound> excelCompounds) {
		// create graph from excel objects
		importExcelObjects(excelReactions, excelCompounds);

		return mdl;
	}

	/**
	 * Go over all reactions in excel file and add each to the graphs,
	 * named by its first ID
	 */
	private void importExcelObjects(HashMap<String, Reaction> reactions, HashMap<String, Compound> compounds) {
		reactProp = new HashMap();
		Iterator iter = reactions.keySet().iterator();
		Reaction excelReaction;
		{
			while (iter.hasNext()) {
				excelReaction = (Reaction) reactions.get(iter.next());
				// Each reaction is named by the first entry of its ID list, so that list must hold
				// at least one entry. Reactions are passed as irreversible, so the reverse
				// branches in addExcelReactToGraph are not taken from here.
				reactProp.put("uk.ac.ed.inf.metanalyser.Name", excelReaction.getID().get(0));
				addExcelReactToGraph(excelReaction, compounds, false, reactProp);
			}

		}
	}

	/**
	 * Example: reactants A and B with product C give directed edges A->C and B->C, undirected
	 * edges A-C and B-C, one hyperedge {A, B, C}, and Model edges A->r, B->r and r->C, where r is
	 * a new reaction vertex. IDs missing from the compound map are dropped before any of this.
	 */
	private void addExcelReactToGraph(Reaction excelReaction,
			HashMap<String, Compound> excelCompounds, boolean isRev, Map rP) {
		Compound excelReactant;
		Compound excelProduct;
		List reactants = getReactants(excelReaction, excelCompounds);
		List products = getProducts(excelReaction, excelCompounds);

		// create vertices for the react. if not already available
		// vertices of undirected graph consist of reactants and their partners

		uk.ac.ed.inf.metanalyse.model.Reaction r = createReactionNode(rP);
		uk.ac.ed.inf.metanalyse.model.Reaction rev = null;
		// A reversible reaction gets a second reaction vertex, and each vertex is stored as the
		// other's revR value; rev then gets edges product->rev and rev->substrate, and the
		// directed graph gets the reverse compound edges.
		if (isRev) {
			rev = createReactionNode(rP);
			uk.ac.ed.inf.metanalyse.model.Reaction.revR.setValue(r, rev);
			uk.ac.ed.inf.metanalyse.model.Reaction.revR.setValue(rev, r);
		}
		SetHyperedge hEdge = new SetHyperedge();
		hGraph.addEdge(hEdge);

		if (rP != null) {
			annotateElement(rP, hEdge);
		}

		Hypervertex hP;
		Vertex diP;
		Vertex uP;
		uk.ac.ed.inf.metanalyse.model.Compound cP;

		for (Iterator iter = reactants.iterator(); iter.hasNext();) {
			excelReactant = (Compound) iter.next();
			String cn = excelReactant.getID();
			Vertex diS = createVertex(cn, diGraph, diVertexMap);
			Vertex uS = createVertex(cn, uGraph, uVertexMap);
			// The substrate or product type is set only when the hypervertex is first created, so
			// a compound first met as a product keeps the product type when it later appears as a
			// reactant.
			hP = (Hypervertex) createVertex(cn, hGraph, hVertexMap, -1);

			// Model
			uk.ac.ed.inf.metanalyse.model.Compound cS = createVertex(cn, mdl,
					mVertexMap);
			addEdge(mdl, cS, r);
			if (isRev) {
				addEdge(mdl, rev, cS);
			}

			hEdge.connectVertex(hP);

			// Products are reached only inside the reactant loop, so a reaction with no known
			// reactants adds nothing to the directed, undirected or hypergraph. Its Model product
			// edges still come from the loop below.
			for (Iterator iterator = products.iterator(); iterator.hasNext();) {
				excelProduct = (Compound) iterator.next();
				String p = excelProduct.getID();
				diP = createVertex(p, diGraph, diVertexMap);
				uP = createVertex(p, uGraph, uVertexMap);
				hP = (Hypervertex) createVertex(p, hGraph, hVertexMap, 1);
				cP = createVertex(p, mdl, mVertexMap); // add comp node
				hEdge.connectVertex(hP);
				addEdge(diGraph, diS, diP);
				if (isRev) {
					addEdge(diGraph, diP, diS);
				}
				addEdge(uGraph, uS, uP);
			}
		}
		// Model edges from the reaction vertex to each product are added once here, after all
		// reactants, so their number does not depend on the reactant count.
		for (Iterator iterator = products.iterator(); iterator.hasNext();) {
			excelProduct = (Compound) iterator.next();
			String p = excelProduct.getID();
			diP = createVertex(p, diGraph, diVertexMap);
			// Model
			cP = createVertex(p, mdl, mVertexMap);
			addEdge(mdl, r, cP);
			if (isRev) {
				addEdge(mdl, cP, rev);
			}

		}

	}

	/**
	 * A sign below zero marks a newly created hypervertex as a substrate; zero or above marks it
	 * as a product.
	 */
	private Hypervertex createVertex(String s, Hypergraph directedGraph,
			HashMap hashMap, int sign) {
		Hypervertex hV = (Hypervertex) hashMap.get(s);

		if (hV == null) {
			hV = new SetHypervertex();
			getNameDecorator().setValue(s, (UserDataContainer) hV);
			hV.setUserDatum("type", (sign < 0) ? SUBSTR : PROD, UserData.SHARED);
			directedGraph.addVertex(hV);
			hashMap.put(s, hV);
		}
		return hV;
	}

	/**
	 * Resolves the reactant IDs in listed order and silently skips any ID not in the compound map;
	 * getProducts does the same for product IDs.
	 */
	private List<Compound> getReactants(Reaction reaction, HashMap<String, Compound> compounds) {
		Compound compound = null;
		String[] compoundIDs = reaction.getReactantIDs();
		List<Compound> reactants = new ArrayList<Compound>();

		for (int i = 0; i < compoundIDs.length; i++) {
			compound = (Compound) compounds.get(compoundIDs[i]);
			if (compound != null) {
				reactants.add(compound);
			}
		}
		return reactants;
	}

	private List<Compound> getProducts(Reaction reaction, HashMap<String, Compound> compounds) {
		Compound compound = null;
		String[] compoundIDs = reaction.getProductIDs();
		List<Compound> products = new ArrayList<Compound>();

		for (int i = 0; i < compoundIDs.length; i++) {
			compound = (Compound) compounds.get(compoundIDs[i]);
			if (compound != null) {
				products.add(compound);
			}
		}
		return products;
	}

	/**
	 * Adds a fresh reaction vertex on every call; reaction vertices are not cached by name, so
	 * importing the same reaction twice yields two vertices.
	 */
	uk.ac.ed.inf.metanalyse.model.Reaction createReactionNode(Map rP) {
		uk.ac.ed.inf.metanalyse.model.Reaction r = new uk.ac.ed.inf.metanalyse.model.Reaction();
		mdl.addVertex(r);
		if (rP != null) {
			annotateElement(rP, r);
		}
		return r;
	}

	private void annotateElement(Map rP, AbstractElement elem) {
		for (Iterator iter = rP.entrySet().iterator(); iter.hasNext();) {
			Map.Entry ent = (Map.Entry) iter.next();
			elem.addUserDatum(ent.getKey(), ent.getValue(), UserData.SHARED);
		}
	}

	/**
	 * The graph's string labeller is also given the ID. If the fallback label fails too, the stack
	 * trace is printed and the vertex stays in the graph and map without a label.
	 */
	private Vertex createVertex(String s, Graph directedGraph, HashMap hashMap) {
		Vertex diV = (Vertex) hashMap.get(s);

		if (diV == null) {
			diV = new SparseVertex();
			getNameDecorator().setValue(s, diV);
			directedGraph.addVertex(diV);
			hashMap.put(s, diV);
			try {
				StringLabeller.getLabeller(directedGraph).setLabel(diV, s);
			} catch (UniqueLabelException e) {
				try {
					// label already taken: fall back to the vertex's own string
					StringLabeller.getLabeller(directedGraph).setLabel(diV,
							diV.toString());
				} catch (UniqueLabelException e1) {
					e1.printStackTrace();
				}
			}
		}
		return diV;
	}

	/**
	 * Model counterpart of the factory above, with the same naming, caching and labelling steps.
	 */
	private uk.ac.ed.inf.metanalyse.model.Compound createVertex(String s, Model mdl, HashMap hashMap) {
		uk.ac.ed.inf.metanalyse.model.Compound diV = (uk.ac.ed.inf.metanalyse.model.Compound) hashMap
				.get(s);

		if (diV == null) {
			diV = new uk.ac.ed.inf.metanalyse.model.Compound();
			getNameDecorator().setValue(s, diV);
			mdl.addVertex(diV);
			hashMap.put(s, diV);
			try {
				StringLabeller.getLabeller(mdl).setLabel(diV, s);
			} catch (UniqueLabelException e) {
				try {
					// label already taken: fall back to the vertex's own string
					StringLabeller.getLabeller(mdl).setLabel(diV, diV.toString());
				} catch (UniqueLabelException e1) {
					e1.printStackTrace();
				}
			}
		}
		return diV;
	}

	private NameDecorator getNameDecorator() {
		if (nameDecorator == null) {
			nameDecorator = new NameDecorator();
		}
		return nameDecorator;
	}
	
	private void addEdge(Model model, ModelVertex from, ModelVertex to) {
		model.addModelEdge(from, to);
	}

	/**
	 * Picks a directed or undirected sparse edge by the graph's type. A
	 * ConstraintViolationException is ignored when the two vertices are already neighbours, so
	 * repeating a pair is quiet. Otherwise the edge is left out and diagnostics naming both
	 * compounds and their predecessor or successor relation go to standard error.
	 */
	private void addEdge(Graph uGraph, Vertex uS, Vertex uP) {
		String s = getNameDecorator().getValue(uS), p = getNameDecorator()
				.getValue(uP);
		boolean isDirected = uGraph instanceof DirectedGraph;
		try {
			if (isDirected) {
				uGraph.addEdge(new DirectedSparseEdge(uS, uP));
			} else {
				uGraph.addEdge(new UndirectedSparseEdge(uS, uP));
			}
		} catch (ConstraintViolationException e) {
			if (!uS.isNeighborOf(uP)) {
				System.err.println(s + " -> " + p + " edge do not added to "
						+ (isDirected ? "directed" : "undirected") + " graph");
				System.err.println("\t" + s + " and " + p
						+ " not neighbours");
				e.printStackTrace();
				if (uS.isPredecessorOf(uP))
					System.err.println("\t\t" + s + " is predecessor of " + p);
				if (uS.isSuccessorOf(uP))
					System.err.println("\t\t" + s + " is successor of " + p);
			}
		}
	}

}
