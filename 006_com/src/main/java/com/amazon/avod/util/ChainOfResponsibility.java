package com.amazon.avod.util;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

/**
 * This class allows you to chain together multiple functions to be executed, passing along a particular input.
 * The chain ends once either a function returns with a non-null value or once all functions have been executed.
 */
public class ChainOfResponsibility<F, T> implements Function<F, T> {

	/**
	 * Functions run in insertion order, and the first non-null result wins.
	 */
	private final LinkedList<Function<F, ? extends T>> mFunctions;
	
	/**
	 * Creates a new chain of functions with the specified collection.
	 * 
	 * @param functions  a collection of functions which represent the chain of responsibility sequence in which the functions will be executed.
	 */
 	public ChainOfResponsibility(final Collection<? extends Function<F, ? extends T>> functions) {
 		
		// Copies the collection, so later changes to the caller's collection do not affect this
		// chain.
		mFunctions = Lists.newLinkedList(functions);
		
	}
 	

 	/**
 	 * Used when there is only one function.
 	 * 
 	 * @param function  the first function to execute.
 	 */
 	public ChainOfResponsibility(final Function<F, ? extends T> function) {
		mFunctions = Lists.newLinkedList();
		mFunctions.add(function);
	}
 	

 	/**
 	 * Adds a function to the chain when the previous function in the chain returns null.
 	 * 
 	 * @param function  the function to add to the chain
 	 * @return  the chain of functions
 	 */
	public ChainOfResponsibility<F, T> onNullResultApply(final Function<F, ? extends T> function) {
		// The function is appended to this chain's own list as well. The returned chain is a copy
		// taken after the append, so both chains now end with it.
		mFunctions.add(function);
		return new ChainOfResponsibility<F, T>(mFunctions);
	}
	
	
	/**
	 * Applies each function of the chain until one of the functions evaluates to not null
	 * or until all the functions are applied.
	 *  
	 * Here is how the functions will be applied:
	 * 
	 * function1.apply(input); <br>
	 * if (null != return value) <br>
	 * 	  return return value; <br> 
	 * else
	 * 	  function2.apply(input); <br>
	 *    if (null != return value) <br>
	 * 	    return return value; <br>
	 * else
	 *    functionX.apply(input); <br>
	 *    if (null != return value) <br>
	 *      return return value; <br>
	 * else
	 *    return null;
	 *           
	 * 
	 */
	@Override
	public T apply(final F input) {
		
		T result = null;
		// If the chain is empty, or every function returns null, apply returns null.
		for (Function<F, ? extends T> function : mFunctions) {
			result = function.apply(input);
			if (null != result) {
				break;
			}
		}
		return result;
		
	}
	
	
	/**
	 * Use to return a value when the functions in the chain all evaluate to null. 
	 * This is a chain termination method.
	 * 
	 * @param result  the value to be returned if all of the functions in the chain evaluate to null
	 * @return	the function chain as a function of function class 
	 */
	public Function<F, T> onNullResultReturn(final T result) {
		// The fallback is appended last, so it only runs when every earlier function returned
		// null. If result is null, apply still returns null.
		return onNullResultApply(new Function<F, T>() {
			@Override
			public T apply(F input) {
				return result;
			}
		});
	}
	
	
	/**
	 * Use to specify a function as the first function in the chain.
	 * 
	 * @param function  the first function to execute.
	 * @return	the chain of functions.
	 */
	public static <F, T> ChainOfResponsibility<F, T> firstApply(final Function<F, ? extends T> function) {
		return new ChainOfResponsibility<F, T>(function);
	}

	
	/**
	 * @return string representation of the chain.
	 */
	@Override
	public String toString() {
		return "Chain: " + Arrays.toString(mFunctions.toArray());
	}

}
