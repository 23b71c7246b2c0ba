package com.norralix.primavera2018.dao;

/**
 * The DAO the hub keeps for its menu entries (DynamicMenu extends Menu): the menu table's
 * MenuDAOImplem under the name the hub uses.
 */
public class DynamicMenuDAOImplem extends MenuDAOImplem {
}
