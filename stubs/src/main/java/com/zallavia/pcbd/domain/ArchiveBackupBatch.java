// Stand-in for the maker's com.zallavia.pcbd library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.pcbd.domain;

/** An archived copy of a backup batch: the same bean properties, so BeanUtils.copyProperties copies them all. */
public class ArchiveBackupBatch extends BackupBatch {
}
