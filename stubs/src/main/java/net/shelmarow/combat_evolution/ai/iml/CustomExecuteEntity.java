// Stand-in for Combat Evolution's CustomExecuteEntity: a patch that runs its own executions.
package net.shelmarow.combat_evolution.ai.iml;

public interface CustomExecuteEntity {
}
