package lorberia.interpreter

import org.kiama.attribution.Attributable

/**
 * Common supertype of all program elements. All program elements
 * are also attributable tree nodes
 */
abstract class Expression extends Attributable {
	
}
